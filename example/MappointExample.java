import com.dravavik.server.support.mappoint.DataSourceFinder;
import com.dravavik.server.support.mappoint.MappointAcctUtil;
import com.dravavik.server.support.mappoint.MappointCredentials;
import com.dravavik.server.support.mappoint.MappointServiceUtil;
import com.dravavik.server.support.virtualearth.VETokenCache;

import org.apache.axis.client.Stub;

/**
 * Example of the library, kept out of its jar: for a client, a tool and a country it prints the
 * data source, the pair's credentials, the next round-robin credentials, a Find service
 * configured with the pair's account, and the Bing key. See README.md for how to run it.
 */
public class MappointExample {

	public static void main(String[] args) {
		String client = args[0], tool = args[1], country = args[2];
		System.out.println("Data source for " + country + ": " + new DataSourceFinder().getDataSourceName(country));

		MappointCredentials creds = MappointAcctUtil.getMappointCredentials(client, tool);
		System.out.println("Credentials for " + client + "." + tool + ":\n" + creds);
		MappointCredentials next = MappointAcctUtil.getNextMappointCredentials();
		System.out.println("Next round-robin account: " + next.getAccountNumber() + " (" + next.getAccountName() + ")");

		Stub find = (Stub) MappointServiceUtil.getMappointService(creds,
				"http://staging.mappoint.example/standard-30/FindService.asmx");
		System.out.println("Find service: " + find.getClass().getSimpleName() + " for account " + find.getUsername()
				+ " at " + find._getProperty(Stub.ENDPOINT_ADDRESS_PROPERTY));

		System.out.println("Bing key: " + VETokenCache.getInstance().getKey());
		// The credentials DAO starts a timer thread that would keep the program running.
		System.exit(0);
	}
}

package com.dravavik.server.support.mappoint;

import com.dravavik.server.support.mappoint.dao.MappointCredentialsDAO;
import com.dravavik.server.support.mappoint.dao.oracle.MappointCredentialsDAOImpl;
import com.dravavik.util.log.Logger;

import java.util.Iterator;
import java.util.List;

/**
 * This class provides access to the MappointCredentialsDAO to get the Mappoint 
 * credentials for the current Mappoint Service request. It performs the lookup
 * by client and tool name.
 */
public class MappointAcctUtil {
	
	static private Logger log = new Logger(MappointAcctUtil.class);
	
	/**
	 * Created on first use; getAllCredentials is called only once, so the cycle never reloads the
	 * list.
	 */
	private static MappointCredentialsDAO dao;
	private static List allCreds;
	private static Iterator allCredsIter;
	
	/**
	 * This method will return the credentials for the specified client and tool.
	 * 
	 * @param client - the specified client to retrieve the credentials for
	 * @param tool - the specified tool ie LocationLobby
	 * 
	 * @return MappointCredentials
	 */
	static public MappointCredentials getMappointCredentials(String client, String tool) {
		
		if (dao == null)
			dao = MappointCredentialsDAOImpl.getInstance();
		return dao.getCredentials(client, tool);
	}

	/**
	 * This method will return the next credentials, cycling through all
	 *   available credentials.
	 * 
	 * @return MappointCredentials, or null if there are none
	 */
	static synchronized public MappointCredentials getNextMappointCredentials() {
		if (dao == null)
			dao = MappointCredentialsDAOImpl.getInstance();
		
		if (allCreds == null)
			allCreds = dao.getAllCredentials();
		
		// An exhausted iterator restarts, giving round robin: with three entries, calls return the
		// first, second and third, then the first again.
		if ( allCredsIter == null || !allCredsIter.hasNext() )
			allCredsIter = allCreds.iterator();
		
		if ( allCredsIter.hasNext() )
			return (MappointCredentials)allCredsIter.next();
		
		// Reached only when the list is empty.
		return null;
	}
}

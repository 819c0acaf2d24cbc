/*
 * Tests slot assignment and the round robin of MappointAcctUtil against a freshly built schema.
 * setUp rebuilds the two tables and inserts three accounts. The helpers write and read
 * MAPPOINT_CLIENT_TOOL rows directly, and each test either clears the table or builds on the rows
 * the previous test left. Mail the DAO sends when slots run low or out is caught by a GreenMail
 * SMTP server that runs inside the test JVM.
 */
package com.dravavik.server.support.mappoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dravavik.util.auxil.Context;
import com.dravavik.util.sql.InowDBUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs against the PostgreSQL and GreenMail that the build's settings name. The DAO's singleton,
 * cache and mail timestamps live for the whole JVM, so the tests run in name order: the round
 * robin list is read once, the first reminder and the first emergency mail each go out once.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MappointAcctUtilTest {

	/**
	 * Started once for the class and keeps every message until test6 purges them, so mail from
	 * earlier tests still counts in onlyMailText.
	 */
	private static GreenMail greenMail;

	@BeforeClass
	public static void setUp() throws Exception {
		greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		// Dropping the tables first lets the schema script create them anew on each run, whatever
		// an earlier run left.
		sql("DROP TABLE IF EXISTS MAPPOINT_CLIENT_TOOL", "DROP TABLE IF EXISTS MAPPOINT_PASSWORD");
		// Each script is cut at every semicolon and the pieces run one by one, so each piece must
		// be a whole statement; the blank piece after the last semicolon is skipped by sql.
		for (String file : new String[] {"src/main/sql/mappoint.sql", "stubs/sql/to_number.sql"})
			sql(new String(Files.readAllBytes(Paths.get(file)), "UTF-8").split(";"));
		// Three accounts, in the order test1 expects the round robin to return them.
		sql("INSERT INTO MAPPOINT_PASSWORD VALUES ('1001', 'first', 'pw1')",
				"INSERT INTO MAPPOINT_PASSWORD VALUES ('1002', 'second', 'pw2')",
				"INSERT INTO MAPPOINT_PASSWORD VALUES ('1003', 'third', 'pw3')");
	}

	@AfterClass
	public static void tearDown() {
		greenMail.stop();
	}

	private static void sql(String... statements) throws Exception {
		// A fresh connection per call, with JDBC's default autocommit, makes each statement
		// visible to the DAO's own connections at once.
		try (Connection conn = InowDBUtil.getConnection(Context.getDefaultContext());
				Statement stmt = conn.createStatement()) {
			for (String statement : statements)
				if (!statement.trim().isEmpty())
					stmt.execute(statement);
		}
	}

	/** Stores pairs of the given slots directly, as another writer would. */
	private static void pairs(String account, int... slots) throws Exception {
		List<String> inserts = new ArrayList<String>();
		// For pairs("1001", 0, 1, 3) this stores C1001.T0 1001/0, C1001.T1 1001/1 and C1001.T3
		// 1001/3; the tool name differs per slot, so no two rows share a client and tool.
		for (int slot : slots)
			inserts.add("INSERT INTO MAPPOINT_CLIENT_TOOL VALUES ('C" + account + "', 'T" + slot
					+ "', '" + slot + "', '" + account + "')");
		sql(inserts.toArray(new String[0]));
	}

	/**
	 * range(32) gives slots 0 to 31.
	 */
	private static int[] range(int count) {
		int[] slots = new int[count];
		for (int i = 0; i < count; i++)
			slots[i] = i;
		return slots;
	}

	private static List<String> storedPairs() throws Exception {
		List<String> rows = new ArrayList<String>();
		// Sorting through TO_NUMBER orders the slots numerically, so 9 comes before 10; each row
		// reads CLIENT.TOOL ACCOUNT/SLOT.
		try (Connection conn = InowDBUtil.getConnection(Context.getDefaultContext());
				ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM MAPPOINT_CLIENT_TOOL "
						+ "ORDER BY MAPPOINT_ACCOUNT_NUMBER, TO_NUMBER(CUST_DEFINED_FIELD)")) {
			while (rs.next())
				rows.add(rs.getString("CLIENT") + "." + rs.getString("TOOL") + " "
						+ rs.getString("MAPPOINT_ACCOUNT_NUMBER") + "/" + rs.getString("CUST_DEFINED_FIELD"));
		}
		return rows;
	}

	private static void assertSlot(String account, String slot, MappointCredentials creds) {
		assertEquals(account, creds.getAccountNumber());
		assertEquals(slot, creds.getCustomLogEntry());
	}

	private static String onlyMailText() throws Exception {
		// Waits up to five seconds for a first message, then requires that exactly one has
		// arrived, with the urgent subject and the team as its first recipient, and returns its
		// body.
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("NEW ACCOUNT NEEDED - URGENT", mails[0].getSubject());
		assertEquals("dev-team@mail.example", ((InternetAddress) mails[0].getAllRecipients()[0]).getAddress());
		return GreenMailUtil.getBody(mails[0]);
	}

	@Test
	public void test1RoundRobinCyclesThroughAllAccounts() {
		// Four calls over three accounts show that the list wraps back to the first account after
		// the last.
		String[][] expected = {{"1001", "first", "pw1"}, {"1002", "second", "pw2"},
				{"1003", "third", "pw3"}, {"1001", "first", "pw1"}};
		for (String[] account : expected) {
			MappointCredentials creds = MappointAcctUtil.getNextMappointCredentials();
			assertEquals(account[0], creds.getAccountNumber());
			assertEquals(account[1], creds.getAccountName());
			assertEquals(account[2], creds.getPassword());
		}
	}

	@Test
	public void test2NewPairsGetLowestSlotsAndAreCached() throws Exception {
		// Three new pairs on an empty table take slots 0, 1 and 2 of the first account and are
		// stored upper-cased.
		MappointCredentials lobby = MappointAcctUtil.getMappointCredentials("shop", "lobby");
		assertSlot("1001", "0", lobby);
		assertEquals("pw1", lobby.getPassword());
		assertSlot("1001", "1", MappointAcctUtil.getMappointCredentials("shop", "find"));
		assertSlot("1001", "2", MappointAcctUtil.getMappointCredentials("shop", "route"));
		assertEquals("[SHOP.LOBBY 1001/0, SHOP.FIND 1001/1, SHOP.ROUTE 1001/2]", storedPairs().toString());

		sql("DELETE FROM MAPPOINT_CLIENT_TOOL");
		// With the rows deleted, a differently cased repeat still returns the same object, so this
		// lookup is served from a case-insensitive cache without reading the table.
		assertSame(lobby, MappointAcctUtil.getMappointCredentials("Shop", "Lobby"));
		assertEquals(0, storedPairs().size());

		// An empty client and tool are stored under the default names and, with the table now
		// empty, get slot 0 again.
		assertSlot("1001", "0", MappointAcctUtil.getMappointCredentials("", ""));
		assertEquals("[INOW_DEFAULT_CLIENT.INOW_DEFAULT_TOOL 1001/0]", storedPairs().toString());
		// No account ran short of slots, so no mail was sent.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void test3GapInSlotsIsFilled() throws Exception {
		sql("DELETE FROM MAPPOINT_CLIENT_TOOL");
		// Slots 0, 1 and 3 are taken, so the lowest free slot, 2, is chosen rather than the slot
		// after the highest.
		pairs("1001", 0, 1, 3);
		assertSlot("1001", "2", MappointAcctUtil.getMappointCredentials("gap", "fill"));
	}

	@Test
	public void test4PairStoredByAnotherWriterIsAnsweredFromReloadAndOtherInsertErrorsGiveNull() throws Exception {
		sql("INSERT INTO MAPPOINT_CLIENT_TOOL VALUES ('OTHER', 'WRITER', '9', '1002')");
		// The DAO answers with the row already stored, account 1002 slot 9, not with a newly
		// chosen slot.
		assertSlot("1002", "9", MappointAcctUtil.getMappointCredentials("other", "writer"));
		// Five rows: the three slots from test3, gap.fill, and this one; the DAO added no row.
		assertEquals(5, storedPairs().size());

		// A client name longer than the CLIENT column fails the insert with no unique constraint.
		assertNull(MappointAcctUtil.getMappointCredentials("x".repeat(101), "tool"));
		assertEquals(5, storedPairs().size());
	}

	@Test
	public void test5FullAccountPassesOnAndReminderMailArrives() throws Exception {
		sql("DELETE FROM MAPPOINT_CLIENT_TOOL");
		pairs("1001", range(32));
		pairs("1002", range(5));
		pairs("1003", range(30));
		// 1001 is full at 32 slots, so the new pair passes on to 1002's lowest free slot, 5.
		assertSlot("1002", "5", MappointAcctUtil.getMappointCredentials("next", "account"));
		// 29 is 1002's 27 free slots plus 1003's 2, counted before this pair was stored and at 32
		// slots to an account, as test6 fills them.
		assertTrue(onlyMailText().contains("THERE ARE ONLY 29 NEW ACCOUNT SLOTS AVAILABLE."));
	}

	@Test
	public void test6AllAccountsFullGiveNullAndEmergencyMail() throws Exception {
		// Clears test5's reminder, so onlyMailText sees only the emergency mail.
		greenMail.purgeEmailFromAllMailboxes();
		sql("DELETE FROM MAPPOINT_CLIENT_TOOL");
		pairs("1001", range(32));
		pairs("1002", range(32));
		pairs("1003", range(32));
		assertNull(MappointAcctUtil.getMappointCredentials("no", "room"));
		// 96 is three times 32, so no row was added for the refused pair.
		assertEquals(96, storedPairs().size());
		assertTrue(onlyMailText().contains("there are no more slots available."));
	}
}

package com.dravavik.server.support.mappoint.dao.oracle;

import com.dravavik.server.support.mappoint.MappointCredentials;
import com.dravavik.server.support.mappoint.dao.MappointCredentialsDAO;
import com.dravavik.util.auxil.ConnectionException;
import com.dravavik.util.auxil.Context;
import com.dravavik.util.log.Logger;
import com.dravavik.util.notify.Email;
import com.dravavik.util.notify.NotifyDirector;
import com.dravavik.util.sql.InowDBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.MessagingException;

/**
 * Oracle-backed DAO that gives each CLIENT.TOOL pair a numbered slot in a Mappoint account, up to
 * MAX_SUB_ACCTS pairs per account. The cache, timer and email throttle are static, so all
 * instances share them.
 */
public class MappointCredentialsDAOImpl implements MappointCredentialsDAO
{
    protected static Logger log = new Logger(MappointCredentialsDAOImpl.class);

    private static MappointCredentialsDAOImpl thisDao = null;
    
    /** Cache of credentials keyed by CLIENT.TOOL; access is synchronized on the map */ 
    protected static Map clientTools = new HashMap();
    
    /** Timer for periodic loading of the cache */
    protected static final Timer timer = new Timer();

	/**
	 * An account is full at this many pairs. With fewer rows, the lowest free slot is at most the
	 * row count, so slot numbers stay within 0 to 31.
	 */
	private static final int MAX_SUB_ACCTS = 32;
	/**
	 * Intervals in milliseconds: 86400000 = 24 * 60 * 60 * 1000 and 7200000 = 2 * 60 * 60 * 1000.
	 */
	private static final long MIN_REMINDER_EMAIL_INTERVAL = 86400000L; //1 day
	private static final long MIN_EMERGENCY_EMAIL_INTERVAL = 7200000L; //2 hours
    
    /** Email Variables to track when an email was last sent out so that
     * emails are rate limited to reduce mass spam of overflow errors and such
     */
	private static Date lastReminderEmailSent = null;
    private static Date lastEmergencyEmailSent = null;

    /**
     * The first call creates the instance, loads the cache from the database before returning and
     * schedules the periodic reload. Later calls return that same instance.
     */
    public static synchronized MappointCredentialsDAOImpl getInstance()
    {        
        if (thisDao == null)
        {
            thisDao = new MappointCredentialsDAOImpl();
            
            //Initialize the cache on Instance creation
            reloadCredentialCache();
            startTimer();
        }
        return thisDao;
    }
    
    /**
     * Start a timer to periodically reload the cache of sub-account information;
     */
    protected static void startTimer() {
        // The first run is delayed a full period (10800000 ms = 3 * 60 * 60 * 1000) because
        // getInstance has just loaded the cache. Timer runs tasks on one background thread, so a
        // slow reload delays the next one instead of overlapping it.
        timer.schedule(new TimerTask() {
                          public void run() {
                              reloadCredentialCache();
                          }
                      }, 
            /** DEFAULT TIMER TO SCHEDULE CACHE UPDATE FROM MAPPOINTDB = EVERY 3 Hours */
            10800000L, //Wait 3 hours before first execution
            10800000L); //Repeat every 3 hours
    }

	/**
	 * Reload the cached map sub-account information.
	 */
	public static void reloadCredentialCache() {
        synchronized(clientTools)
        {
            //Empty the Map for Storing the client.tool credentials; it stays the one object
            //that every thread locks
            clientTools.clear();
            
            //Load the map into the cache as pairs of Key (clientname.ToolName} - Value (credentials)
            List allMappointCreds = getAllClientCredentials();
            // The map was already emptied, so if the load fails, the cache holds only the empty
            // or partial list, not the old entries.
            Iterator credIter = allMappointCreds.iterator();
            
            while (credIter.hasNext())
            {
                MappointCredentials creds = (MappointCredentials) credIter.next();
                //Use getter for constant clientName
                clientTools.put(creds.getClientId(),
                				creds);
            }
        }
	}

    /* (non-Javadoc)
     * @see com.dravavik.server.support.mappoint.dao.MappointCredentialsDAO#getCredentials(java.lang.String, java.lang.String)
     */
    public MappointCredentials getCredentials(String client, String tool)
    { 
        MappointCredentials creds = null; //credentials to be returned for new Client Tool pairs      
     
        //Null or empty client or tool values fall back to the defaults
        //so the cache of clientTools contains a single default
        if (client == null || client.equals("")) {
        		client = "INOW_DEFAULT_CLIENT";
        }
        if (tool == null || tool.equals("")) {
        		tool = "INOW_DEFAULT_TOOL";
        }
        String clientName = client.toUpperCase();
        String toolName = tool.toUpperCase();
        // Example: client "shop" with tool "" gives the key "SHOP.INOW_DEFAULT_TOOL".
        String clientToolKey = clientName + "." + toolName;
            
        //Query the cached hashmap and or update with new cache set
        synchronized(clientTools){
        		creds = (MappointCredentials)clientTools.get(clientToolKey);
        	//Cache has not been loaded with the new Client.Tool combo, so check the database and make sure clients were added
        	if(creds == null) {
        		try {
				// Null when every account is full. The setter calls below then throw, the catch
				// logs it, and null is returned without caching anything.
				creds = createNewClientToolCredentials(clientName, toolName);
				
				//We've created a new ClientTool DB entry with an open Mappoint ID
				//Make sure your local copies of the creds are set correctly
				//then add the data to the cached clientTools Map
				creds.setClient(clientName.toUpperCase());
				creds.setTool(toolName.toUpperCase());
				// Cached under the upper-cased key, so later requests for this pair skip the
				// database.
				clientTools.put(clientToolKey, creds);
            } catch (Exception e) {
                    // Errors are logged, not rethrown. The caller only sees a null return.
                    log.error("Error Creating credentials. for client: " + clientName + " tool: "+  toolName, e);
            }
        	}
		}
        return creds;
    }

	/**
	 * Assigns the Client Tool pair to a free slot of an account and stores it in the DB
	 * @param clientName
	 * @param toolName
	 * @return the credentials for the pair, or null if none could be found
	 * @throws Exception
	 */
	private MappointCredentials createNewClientToolCredentials(String clientName, String toolName)
			throws Exception {
		//Add the Client Tool Pair into the DB
		MappointCredentials creds = getAcctWithEmptySlot();

		// Null means no account has a free slot. It is passed back unchanged.
		if(creds != null)
		{
		    creds.setClient(clientName.toUpperCase());
		    creds.setTool(toolName.toUpperCase());
		    try
		    {
		        // Another writer can store the same row between the slot lookup and this insert.
		        // That shows up as a unique-constraint SQLException, handled below; any other
		        // SQLException is rethrown.
		        insertNewClientToolData(creds);
		    }
		    catch (SQLException e)
		    {
		        //In the event of a unique collation, return the existing pw for the mappoint acct
		        //and update the cached db with the new data          
		        //reloadCache, then return the new clientTools found in the DB for ClientTool
		        if (e.getMessage().toUpperCase().indexOf("UNIQUE CONSTRAINT") != -1)
		        {
                    // Reload so the row stored by the other writer is read back, then answer from
                    // the cache.
                    reloadCredentialCache();
                    
		            // clientName and toolName arrive upper-cased, which matches the CLIENT.TOOL
		            // key format.
		            creds = (MappointCredentials) clientTools.get(clientName + "." + toolName);
		            if (creds == null)
		            {
		            			// Rate-limited to one mail per two hours. The null creds is still
		            			// returned to the caller.
		            			sendEmergencyEmail("MAJOR INTEGRITY PROBLEM IN THE DATA", 
                                    "Validate the integrity of the Mappoint Client Tool data. The data appears to have been "
                                    + " updated manually and caused an unknown State in the data.\n"
                                    + "unable to get credentials for " + clientName + "." + toolName);
		            }
		        }
		        else
		        {
		            // Any other failure leaves the pair unsaved; getCredentials logs it and
		            // returns null without caching it.
		            throw e;
		        }
		    }
		}
		return creds;
	}
    
    /**
     * Finds the first account with free sub-account slots and sends alert emails
     * when few or no slots are left.
     * @return credentials of the first account with a free slot, or null if none
     * @throws SQLException
     */
    private MappointCredentials getAcctWithEmptySlot() throws SQLException
    {
    		// slotsfound records whether an account has already been chosen. emptySlots totals the
    		// free slots across all accounts for the alerts below.
    		int slotsfound = 0;
    		int emptySlots = 0;
    		MappointCredentials creds = null;
    		
    		// Ordering by account number makes the lowest-numbered account with room the one
    		// chosen.
    		String getNumSubAcctsByAcctSql = (
    				"SELECT "
					+ "MP.MAPPOINT_ACCOUNT_NUMBER, "
					+ "MP.PASSWORD, "
					+ "MP.MAPPOINT_ACCOUNT_NAME, "
					+ "count(*) as count "
					+ "FROM MAPPOINT_PASSWORD MP "
					+ "LEFT JOIN MAPPOINT_CLIENT_TOOL MCT "
					+ "ON MP.MAPPOINT_ACCOUNT_NUMBER = MCT.MAPPOINT_ACCOUNT_NUMBER "
					+ "GROUP BY MP.MAPPOINT_ACCOUNT_NUMBER,"
					+ "MP.PASSWORD, "
					+ "MP.MAPPOINT_ACCOUNT_NAME " 
					+ "ORDER BY  MP.MAPPOINT_ACCOUNT_NUMBER ");
			
	        Connection conn = null;
	        Statement stmt = null;
	        ResultSet rs = null;

	        try
	        {
	            conn = getConnection();
	            stmt = conn.createStatement();
	            rs = stmt.executeQuery(getNumSubAcctsByAcctSql);

	            while (rs.next())
	            {
	               //See how many accounts have space left
	               int currentSubAccounts = rs.getInt("COUNT");
	               //Below max subaccts, the account still has free slots
	               if (currentSubAccounts < MAX_SUB_ACCTS)
	               {
	            	   		//If the first Empty acct found, set the credentials with it
	            	   		if (slotsfound == 0) {
	            	   			// Example: an account with 29 pairs adds 32 - 29 = 3 free slots.
	            	   			emptySlots += (MAX_SUB_ACCTS - currentSubAccounts);
	                  			creds = new MappointCredentials();
		                    	creds.setPassword(rs.getString("PASSWORD"));
		                    	creds.setAccountNumber(rs.getString("MAPPOINT_ACCOUNT_NUMBER"));
		                    	creds.setAccountName(rs.getString("MAPPOINT_ACCOUNT_NAME"));
		                    	// The slot query reuses this connection while rs is still open on
		                    	// it.
		                    	creds.setCustomLogEntry(findEmptySlotInAcct(rs.getString("MAPPOINT_ACCOUNT_NUMBER"),conn));
		                    	slotsfound = 1;
	            	   		} 
	            	   	//Not the first account found with space, just increment the total number of free slots
	            	   	//These slots can be filled by adding accounts
		            	   else if (currentSubAccounts < MAX_SUB_ACCTS) {
		            		   // Free slots in later accounts count toward the alert thresholds
		            		   // only.
		            		   emptySlots += (MAX_SUB_ACCTS - currentSubAccounts);}
	               }
	            }
	            log.debug("Currently found " + emptySlots + " empty account slots");
	            // No free slot anywhere triggers the emergency mail. Between 1 and 31 free slots
	            // triggers the daily reminder; for example, 29 free slots sends a reminder.
	            if( emptySlots == 0 ){
	            		sendEmergencyEmail("NEW ACCOUNT NEEDED - URGENT", "URGENT - Please establish a new Mappoint "
	            				+ "account IMMEDIATELY.  Unable to create any new accounts as there"
	            				+ " are no more slots available.");
	            } else if(emptySlots < MAX_SUB_ACCTS) {
	            		sendReminderEmail("NEW ACCOUNT NEEDED - URGENT", "URGENT - Please establish a new Mappoint "
	            				+ "account IMMEDIATELY. THERE ARE ONLY " + emptySlots 
	            				+ " NEW ACCOUNT SLOTS AVAILABLE.");
                   }
	        }
	        catch (SQLException e)
	        {
	            log.error("Unable to get sub-account counts by account.", e);
	            // Rethrown so getCredentials logs it and returns null.
	            throw e;
	        }
	        finally 
	        { 
	            // rs or stmt may still be null if an earlier step failed. The empty catch absorbs
	            // that, so the connection is still closed.
	            try {rs.close(); } catch(Exception e) { }
	            try {stmt.close(); } catch(Exception e) { }
	            try {conn.close(); } catch(Exception e) { } 
	        }

    		return creds;
    }
 
    
    
    
    /**
     * Returns the first gap in the numerically ordered slot numbers. Examples: 0,1,3 gives "2";
     * 0,1,2 gives "3"; no rows gives "0". Uses the caller's connection and leaves it open.
     */
    private String findEmptySlotInAcct(String acctNum, Connection conn) throws SQLException
    {
    	//Returns the lowest slot number not yet used in the account
    	
    	int focusNum = 0;
    	
    	// TO_NUMBER sorts numerically, so "10" comes after "9" rather than after "1".
    	String sql = ("SELECT CUST_DEFINED_FIELD from MAPPOINT_CLIENT_TOOL " 
				+ "where MAPPOINT_ACCOUNT_NUMBER = ? "
				+ "order by TO_NUMBER(CUST_DEFINED_FIELD)");
		PreparedStatement ps = null;
        ResultSet rs = null;
		try
        {
			ps = conn.prepareStatement(sql);
			ps.setString(1, acctNum);
			rs = ps.executeQuery();
			while (rs.next()) {
				if(rs.getInt("CUST_DEFINED_FIELD") == focusNum) {	
					++focusNum;
				} else break; //Slot number is not equal to the focusNum, empty slot has been found
			}
        }
		catch (SQLException e)
        {
            log.error("Error getting empty slot for acct " + acctNum, e);
            throw e;
        }
        finally 
        {
            try {rs.close(); } catch(Exception e) { }
            try {ps.close(); } catch(Exception e) { } 
        }
		// Returned as text because the number is stored in CUST_DEFINED_FIELD.
		return Integer.toString(focusNum);
    }
    
    /**
     * The inner join yields one row per stored pair along with its account's name and password;
     * accounts without pairs are left out. Never returns null: on failure, whatever was read so
     * far is returned.
     */
    public static List getAllClientCredentials()
    {
        List credList = new ArrayList();
            
        String sql = ("SELECT * FROM MAPPOINT_PASSWORD, MAPPOINT_CLIENT_TOOL where "
    								+ "MAPPOINT_PASSWORD.MAPPOINT_ACCOUNT_NUMBER = MAPPOINT_CLIENT_TOOL.MAPPOINT_ACCOUNT_NUMBER");
        
        PreparedStatement ps = null;     
        Connection conn = null;
        
        try
        {
            conn = getConnection();
            ps = conn.prepareStatement(sql);
            
            // Integer.MAX_VALUE rows is in effect no limit.
            ps.setMaxRows(Integer.MAX_VALUE);
            
            ResultSet rs = ps.executeQuery();
            
            while (rs.next())
            {
                MappointCredentials creds = setAccountInfo(rs);
                credList.add(creds);                
            }
            
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            log.error("Error getting credentials. ", e);  
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("Error getting credentials. ", e);  
        }
        finally //Clean up Connection and DB resources
        {
            try
            {
                // ps or conn may be null if getConnection failed. The catch turns that into a
                // warning.
                ps.close();
            }
            catch (Exception e)
            {
                log.warn("Could not close PreparedStatement" + e);
            }

            try
            {
                conn.close();
            }
            catch (Exception e)
            {
                log.warn("Could not close Connection" + e);
            }
        }
        
        return credList;
    }
    
    /**
     * Inserts the Client Tool pair with its account slot into MAPPOINT_CLIENT_TOOL
     * @param creds
     * @throws SQLException
     * @throws Exception
     */
    private void insertNewClientToolData(MappointCredentials creds) throws SQLException, Exception
    {
    		// Values are upper-cased and trimmed so the stored row matches the keys built in
    		// getCredentials.
    		String sql = ("INSERT INTO MAPPOINT_CLIENT_TOOL "
    								+ "(CLIENT, TOOL, CUST_DEFINED_FIELD,MAPPOINT_ACCOUNT_NUMBER) VALUES (?, ?, ?, ?)");
        PreparedStatement ps = null;
        // Taken before the try, so a connection failure is thrown before there is anything to
        // close.
        Connection conn = getConnection();
        try
        {
            ps = conn.prepareStatement(sql);

            ps.clearParameters();
            ps.setString(1, creds.getClient().toUpperCase().trim());
            ps.setString(2, creds.getTool().toUpperCase().trim());
            ps.setString(3, creds.getCustomLogEntry().trim());
            ps.setString(4, creds.getAccountNumber().trim());
            
            ps.executeUpdate();
        }
        finally
        {
            try
            {
                ps.close();
            }
            catch (Exception e)
            {
                log.warn("Could not close PreparedStatement" + e);
            }

            try
            {
                conn.close();
            }
            catch (Exception e)
            {
                log.warn("Could not close Connection" + e);
            }
        }
    }

    /**
     * Marshall the mapppoint credentials from a resultset into a MappointCredentials object
     * @param rs
     * @return
     * @throws SQLException
     */
    private static MappointCredentials setAccountInfo(ResultSet rs)
            throws SQLException
    {
        // Columns are read by name. The row must contain both the pair columns and the account
        // columns, as the join in getAllClientCredentials provides.
        MappointCredentials creds = new MappointCredentials();
        
        // Pull from Mappoint Client Tool Storage
        creds.setClient(rs.getString("CLIENT"));
        creds.setTool(rs.getString("TOOL"));
        creds.setAccountNumber(rs.getString("MAPPOINT_ACCOUNT_NUMBER"));
      
        //Pull from MAPPOINT_PASSWORD
        creds.setAccountName(rs.getString("MAPPOINT_ACCOUNT_NAME"));
        creds.setPassword(rs.getString("PASSWORD"));
        
        // Pull from Mappoint Client Tool Storage (continued)
        creds.setCustomLogEntry(rs.getString("CUST_DEFINED_FIELD"));
        return creds;
    }
    
    /*******************************************************
     * 
     *                         Email
     * 
     *******************************************************/
    
    /**
     * Send a reminder email if minimum interval has elapsed or no emails have
     * been sent
     * @param subject
     * @param text
     */
    private static synchronized void sendReminderEmail(String subject, String text) {
        // Static synchronized methods lock the class, so two threads cannot both pass the interval
        // check and send twice.
        Date now = new Date();
            if (lastReminderEmailSent == null)
            {
                lastReminderEmailSent = now;
                sendEmail(subject, text);
            }
            else
            {
                // At most one reminder per 24 hours. Calls inside the interval are only logged at
                // debug level, and the emergency throttle is tracked separately.
                if (now.getTime() - lastReminderEmailSent.getTime() >= MIN_REMINDER_EMAIL_INTERVAL)
                {
                    lastReminderEmailSent = now;
                    sendEmail(subject, text);
                } else
            	{
            		log.debug("Not sending reminder email " + subject + " as interval has not been surpassed");
            	}                    
            }
	}
    
    /**
     * Send a critical emergency email if minimum interval has elapsed or no emails have
     * been sent
     * @param subject
     * @param text
     */
    private static synchronized void sendEmergencyEmail(String subject, String text)
    {
        Date now = new Date();
        if (lastEmergencyEmailSent == null)
        {
            lastEmergencyEmailSent = now;
            sendEmail(subject, text);
        } else
        {
            // At most one emergency mail per two hours, counted from the last one actually sent.
            if (now.getTime() - lastEmergencyEmailSent.getTime() >= MIN_EMERGENCY_EMAIL_INTERVAL)
            {
                //If enough time has elapsed since the last emergency email, send the email
            	//and record the time so the next emergency email
            	//wont be sent till the interval has passed again
                lastEmergencyEmailSent = now;
                sendEmail(subject, text);
            } else
            {
            		log.debug("Not sending emergency email " + subject + " as interval has not been surpassed");
            }                    
        }
    }
    
    
    /** 
     * Sends the email to the developer list
     * @param subject
     * @param text
     */
    private static void sendEmail(String subject,
            String text)
    {        
        try
        {            
            // Only MessagingException and ConnectionException are caught and logged. Any other
            // exception reaches the caller.
            Email email = NotifyDirector.newEmail();            
            
            email.addTo("dev-team@mail.example","Development Team");
            email.setSubject(subject);
            email.setText(text);
            email.send();
            
        }
        catch (MessagingException e)
        {
            log.error("Error sending email", e);
        }
        catch (ConnectionException e)
        {
            log.error("Error sending email", e);
        }
    }
    
    private static Connection getConnection() throws SQLException
    {
        try
        {
        		// Any failure is rethrown as SQLException, so callers handle one type. The
        		// original cause appears only in the log.
        		return InowDBUtil
							.getConnection(Context.getDefaultContext());
        }
        catch (Exception e)
        {                       
            log.error("LocationSearchDAOImpl.getConnection: Error can not get connection.",e);
            throw new SQLException("Error Getting Connection to Database");
        }
    }
	/* (non-Javadoc)
	 * @see com.dravavik.server.support.mappoint.dao.MappointCredentialsDAO#getAllCredentials()
	 */
	public List getAllCredentials() {		
		List credList = new ArrayList();
		
		// Reads only MAPPOINT_PASSWORD, so each row describes one account.
		String sql = ("SELECT * FROM MAPPOINT_PASSWORD");
		
		PreparedStatement ps = null;     
		Connection conn = null;
		
		try
		{
			conn = getConnection();
			ps = conn.prepareStatement(sql);
			

			ResultSet rs = ps.executeQuery();
			
			while (rs.next())
			{
				// The row holds only the account columns, not the pair ones setAccountInfo reads.
				MappointCredentials creds = new MappointCredentials();
				creds.setAccountNumber(rs.getString("MAPPOINT_ACCOUNT_NUMBER"));
				creds.setAccountName(rs.getString("MAPPOINT_ACCOUNT_NAME"));
				creds.setPassword(rs.getString("PASSWORD"));
				credList.add(creds);                
			}
			
		}
		catch (SQLException e)
		{

			log.error("Error getting credentials. ", e);  
		}
		catch (Exception e)
		{
			log.error("Error getting credentials. ", e);  
		}
		finally //Clean up Connection and DB resources
		{
			try
			{
				ps.close();
			}
			catch (Exception e)
			{
				log.warn("Could not close PreparedStatement" + e);
			}
	
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
				log.warn("Could not close Connection" + e);
			}
		}
		
		return credList;

	}
}

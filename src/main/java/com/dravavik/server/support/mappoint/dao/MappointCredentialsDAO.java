package com.dravavik.server.support.mappoint.dao;

import com.dravavik.server.support.mappoint.MappointCredentials;

import java.util.List;

/**
 * DAO to manage the MappointCredentials of Client.Tool pairs
 * 
 * Loads Mappoint credentials into memory and updates in memory cache everytime a new credential is added to the database
 * User must call the getCredentials method from this DAO for each request that needs to access account credentials. 
 * 
 * This means that updates to the static instance data in cache can occur without requiring a database connection to get the account info.
 */
public interface MappointCredentialsDAO
{

	
    /**
     * Returns the MappointCredentials Object stored as a cached POJO for requested Tool of Client
     * @param client
     * @param tool
     * @return MappointCredentials
     */
    public MappointCredentials getCredentials( String client, String tool);


	/**
	 * Returns one entry per stored account. The Oracle implementation logs query failures and
	 * returns an empty or partial list instead of throwing.
	 */
	public abstract List getAllCredentials();
}

/*
 * Resolves a country code to a MapPoint data-source name from a region table read from
 * /dataSource.properties on the classpath. The constructor builds the table once, and
 * getDataSourceName upper-cases and trims the country before lookup, falling back to "NA" for
 * null, empty or unlisted countries.
 */
package com.dravavik.server.support.mappoint;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DataSourceFinder {

	private Map countryDataSourceMappings = new HashMap();
	private final String DEFAULT_DATA_SOURCE = "NA";
	
	public DataSourceFinder() {
		// let's generate properties from the dataSource.properties
		synchronized(countryDataSourceMappings) {
			createDataSourceMap();
		}
	}
	
	/**
	 * return the datasource for NA if country is null or empty, otherwise, try to find its match 
	 * @param country
	 */
	public String getDataSourceName(String country) {
		
		String postfixDataSource = null;
		if ( country == null || country.equals("")) {
			postfixDataSource = DEFAULT_DATA_SOURCE;
		}
		else {
			postfixDataSource = (String) countryDataSourceMappings.get(country.toUpperCase().trim());
			if (postfixDataSource == null) {
				postfixDataSource = DEFAULT_DATA_SOURCE;
			}
		}
		
		return "MapPoint." + postfixDataSource;
	}
	
	/* load all datasource mapping properties file	dataSource.properties
	 * 
	 */
	protected void createDataSourceMap() {
		
		countryDataSourceMappings = new HashMap();
		Properties dataSourceProp = new Properties();
		
		// A missing file gives a null stream, so load fails and construction ends with the
		// RuntimeException.
		try (InputStream dataSourceStream = this.getClass().getResourceAsStream("/dataSource.properties")) {
			dataSourceProp.load(dataSourceStream);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("Failed to load properties", ex);
		}
		
		// "regions" names each region, and each region key lists its countries, so regions=NA,EU
		// with EU=DE,FR maps DE to EU and getDataSourceName(" de") returns "MapPoint.EU".
		String[] dataSourceRegions = dataSourceProp.getProperty("regions").split(",");
		for (int x=0; x<dataSourceRegions.length; x++) {
			String[] countriesInRegion = dataSourceProp.getProperty(dataSourceRegions[x]).split(",");
			
			for (int y=0; y< countriesInRegion.length; y++) {
				// Keys are stored as written, and a country listed in two regions keeps the later
				// one.
				countryDataSourceMappings.put(countriesInRegion[y], dataSourceRegions[x]);
			}
		}
	}
}

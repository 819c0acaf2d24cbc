package com.dravavik.server.support.mappoint;

/**
 * Constants used by the MapPoint support classes.
 */
public final class MPConstants {

	/**
	 * Constants for the request properties
	 */
	public static final String NAMESPACE = "http://s.mappoint.net/mappoint-30/";
	/**
	 * Local names of SOAP headers, set under NAMESPACE.
	 */
	public static final String USER_INFO_HEADER         = "UserInfoHeader";
	public static final String USER_INFO_FIND_HEADER    = "UserInfoFindHeader";
	public static final String USER_INFO_RENDER_HEADER  = "UserInfoRenderHeader";
	public static final String USER_INFO_ROUTE_HEADER   = "UserInfoRouteHeader";
	public static final String CUSTOMER_INFO_HEADER     = "CustomerInfoHeader";
	public static final String CUSTOMER_INFO_FIND_HEADER    = "CustomerInfoFindHeader";
	public static final String CUSTOMER_INFO_RENDER_HEADER  = "CustomerInfoRenderHeader";
	public static final String CUSTOMER_INFO_ROUTE_HEADER   = "CustomerInfoRouteHeader";

	/**
	 * Codes that MappointServiceUtil.createService switches on; they must stay distinct.
	 */
	public static final int COMMON_SERVICE = 1;
	public static final int FIND_SERVICE = 2;
	public static final int RENDER_SERVICE = 3;
	public static final int ROUTE_SERVICE = 4;

	


	/**
	 * Name of the various MapPoint services, used to recognise the service
	 * from its URL.
	 */
	public static final String COMMON_URL_LOOKUP = "Common.asmx";
	/**
	 * Matched as substrings of the service URL, tried in the order Common, Find, Render, Route;
	 * the first found wins.
	 */
	public static final String FIND_URL_LOOKUP   = "FindService.asmx";
	public static final String RENDER_URL_LOOKUP = "RenderService.asmx";
	public static final String ROUTE_URL_LOOKUP  = "RouteService.asmx";

	
	/** 
	 * Used when determining the entity type of the possible addresses 
	 */
	public static final String ENTITY_TYPE_GAS = "GAS";
	

	public static final String DATA_SOURCE_COFFEE = "MapPoint.FourthCoffeeSample";
	
	public static final String ENTITY_TYPE_COFFEE = "FourthCoffeeShops";
	
	/**
	 * Equals what DataSourceFinder returns for an unknown, null or empty country.
	 */
	public static final String DATA_SOURCE_MAPPOINT = "MapPoint.NA";
	
}

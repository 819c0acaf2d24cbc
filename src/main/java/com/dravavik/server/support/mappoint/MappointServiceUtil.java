package com.dravavik.server.support.mappoint;

import com.dravavik.util.log.Logger;

import java.net.URL;
import java.rmi.Remote;

import net.mappoint.s.mappoint_30.CommonServiceLocator;
import net.mappoint.s.mappoint_30.CommonServiceSoap;
import net.mappoint.s.mappoint_30.CommonServiceSoapStub;
import net.mappoint.s.mappoint_30.CustomerInfoFindHeader;
import net.mappoint.s.mappoint_30.CustomerInfoHeader;
import net.mappoint.s.mappoint_30.CustomerInfoRenderHeader;
import net.mappoint.s.mappoint_30.CustomerInfoRouteHeader;
import net.mappoint.s.mappoint_30.FindServiceLocator;
import net.mappoint.s.mappoint_30.FindServiceSoap;
import net.mappoint.s.mappoint_30.FindServiceSoapStub;
import net.mappoint.s.mappoint_30.RenderServiceLocator;
import net.mappoint.s.mappoint_30.RenderServiceSoap;
import net.mappoint.s.mappoint_30.RenderServiceSoapStub;
import net.mappoint.s.mappoint_30.RouteServiceLocator;
import net.mappoint.s.mappoint_30.RouteServiceSoap;
import net.mappoint.s.mappoint_30.RouteServiceSoapStub;

/**
 * Convenience class that allows client classes to obtain a configured instance
 * of the required Mappoint service.
 */
public class MappointServiceUtil {

	static private Logger log = new Logger(MappointServiceUtil.class);
	
	/**
	 * Each create method replaces its field on every successful setup and returns it, so these
	 * hold the latest instance of each service. createService is synchronized, so a
	 * caller never gets a field that another caller's setup has replaced.
	 */
	private static CommonServiceSoap commonService = null;
	private static FindServiceSoap findService = null;
	private static RenderServiceSoap renderService = null;
	private static RouteServiceSoap routeService = null;
	
	/**
	 * Returns a Remote instance of the requested MapPoint service
	 * 
	 * @param mappointService - the URL string of the MapPoint service
	 *            	ie. http://staging.mappoint.net/standard-30/FindService.asmx
	 * @return a Remote instance of a MapPoint service, or null if none matches or it can't be set up.
	 */
	static public Remote getMappointService(MappointCredentials creds, String mappointService){
		
		Remote service = null;
		// Null credentials give null without reading the URL; otherwise mappointService must be
		// non-null.
		if (creds != null) {
			
			// Tests run in this order and the first service name found in the URL decides; a URL
			// with none of them gives null.
			if (mappointService.indexOf(MPConstants.COMMON_URL_LOOKUP) != -1)
				service = createService(creds, MPConstants.COMMON_SERVICE, mappointService);
			else if (mappointService.indexOf(MPConstants.FIND_URL_LOOKUP) != -1)
				service = createService(creds, MPConstants.FIND_SERVICE, mappointService);
			else if (mappointService.indexOf(MPConstants.RENDER_URL_LOOKUP) != -1)
				service = createService(creds, MPConstants.RENDER_SERVICE, mappointService);
			else if (mappointService.indexOf(MPConstants.ROUTE_URL_LOOKUP) != -1)
				service = createService(creds, MPConstants.ROUTE_SERVICE, mappointService);
		}
		
		return service;
	}
	

	/**
	 * Configures the MapPoint service instance with the appropriate user name
	 * and password and then returns this instance.
	 * 
	 * @param serviceType - a service constant from MPConstants that designates
	 *        which instance to create.
	 * @return a Remote instance of the requested MapPoint service
	 */
	private static synchronized Remote createService(MappointCredentials creds, int serviceType, String mappointService) {

		Remote service = null;
		// Create the requested service
		switch (serviceType) {
			// Each case must match a constant passed by getMappointService.
			case MPConstants.COMMON_SERVICE: 
				service = createCommonService(creds, mappointService);
				break;
			case MPConstants.FIND_SERVICE: 
				service = createFindService(creds, mappointService);
				break;
			case MPConstants.RENDER_SERVICE:
				service = createRenderService(creds, mappointService);
				break;
			case MPConstants.ROUTE_SERVICE:
				service = createRouteService(creds, mappointService);
				break;
			// Not reached from getMappointService, which passes only the four constants.
			default:
				log.warn("Invalid service type requested");
				service = null;
		}
		return service;
	}

	/**
	 * Creates an instance of the Common Web Service for Mappoint
	 * 
	 * @return a CommonService instance that is configured and ready to use.
	 */
	private static CommonServiceSoap createCommonService(MappointCredentials creds, String mappointService) {
		// Obtain the Common service from MapPoint
		try {
			// A failure here is logged and null is returned, so no earlier call's stub is handed on.
			commonService = new CommonServiceLocator().getCommonServiceSoap(new URL(mappointService));
			((CommonServiceSoapStub)commonService).setUsername(creds.getAccountNumber());
			((CommonServiceSoapStub)commonService).setPassword(creds.getPassword());
		} catch (Exception e) {
			log.warn("Error configuring CommonService." + e.getMessage());
			return null;
		}

		// Set the Customer Info Header specific to Common Service
		CustomerInfoHeader cih = new CustomerInfoHeader();
		// customLogEntry must parse as a short, -32768 to 32767; null or other text throws
		// NumberFormatException to the caller, since this is outside the try.
		cih.setCustomLogEntry(Short.parseShort(creds.getCustomLogEntry()));
		((CommonServiceSoapStub) commonService).setHeader(MPConstants.NAMESPACE,
				MPConstants.CUSTOMER_INFO_HEADER, cih);
		// Returns the shared field, which the next call for this service replaces.
		return commonService;
	}

	/**
	 * Configures the FindService instance with the appropriate user name and
	 * password for the Find Service
	 * 
	 * @return the configured Mappoint web service.
	 */
	private static FindServiceSoap createFindService(MappointCredentials creds, String mappointService) {
		// Configure the Mappoint Find Service Soap instance
		try {
			// Same failure handling as createCommonService: logged, then null is returned.
			findService = new FindServiceLocator().getFindServiceSoap(new URL(mappointService));
			((FindServiceSoapStub)findService).setUsername(creds.getAccountNumber());
			((FindServiceSoapStub)findService).setPassword(creds.getPassword());
		} catch (Exception e) {
			log.warn("Error configuring FindService." + e.getMessage());
			return null;
		}
		
		// Set the Customer Info Header specific to Find Service
		CustomerInfoFindHeader cif = new CustomerInfoFindHeader();
		// Same short-range rule for customLogEntry as in createCommonService.
		cif.setCustomLogEntry(Short.parseShort(creds.getCustomLogEntry()));
		((FindServiceSoapStub) findService).setHeader(MPConstants.NAMESPACE, MPConstants.CUSTOMER_INFO_FIND_HEADER, cif);
		return findService;
	}

	/**
	 * Configures the RenderService instance with the appropriate user name and
	 * password for the Render Service
	 * 
	 * @return the configured Mappoint web service.
	 */
	private static RenderServiceSoap createRenderService(MappointCredentials creds, String mappointService) {
		// Configure the Mappoint Render Service Soap instance
		try {
			// Logged, then null is returned.
			renderService = new RenderServiceLocator().getRenderServiceSoap(new URL(mappointService));
			((RenderServiceSoapStub)renderService).setUsername(creds.getAccountNumber());
			((RenderServiceSoapStub)renderService).setPassword(creds.getPassword());
		} catch (Exception e) {
			log.warn("Error configuring RenderService." + e.getMessage());
			return null;
		}

		// Set the Customer Info Header specific to Render Service
		CustomerInfoRenderHeader cih = new CustomerInfoRenderHeader();
		// Throws NumberFormatException if customLogEntry is not a short.
		cih.setCustomLogEntry(Short.parseShort(creds.getCustomLogEntry()));
		((RenderServiceSoapStub) renderService).setHeader(MPConstants.NAMESPACE,
				MPConstants.CUSTOMER_INFO_RENDER_HEADER, cih);
		return renderService;
	}

	/**
	 * Configures the RouteService instance with the appropriate user name and
	 * password for the Route Service
	 * 
	 * @return the configured Mappoint web service.
	 */
	private static RouteServiceSoap createRouteService(MappointCredentials creds, String mappointService) {
		// Configure the Mappoint Route Service Soap instance
		try {
			// As in the other services, errors are logged and null is returned.
			routeService = new RouteServiceLocator().getRouteServiceSoap(new URL(mappointService));
			((RouteServiceSoapStub)routeService).setUsername(creds.getAccountNumber());
			((RouteServiceSoapStub)routeService).setPassword(creds.getPassword());
		} catch (Exception e) {
			log.warn("Error configuring RouteService." + e.getMessage());
			return null;
		}

		// Set the Customer Info Header specific to the Route Service
		CustomerInfoRouteHeader cih = new CustomerInfoRouteHeader();
		// A customLogEntry beyond the short range, e.g. 40000, throws here.
		cih.setCustomLogEntry(Short.parseShort(creds.getCustomLogEntry()));
		((RouteServiceSoapStub) routeService).setHeader(MPConstants.NAMESPACE,
				MPConstants.CUSTOMER_INFO_ROUTE_HEADER, cih);
		return routeService;
	}

	/**
	 * This method will provide the Common service type used to connect to the 
	 *   commmon service
	 */
	public static int getCommonServiceType()	{
		// These getters return the same codes createService switches on.
		return MPConstants.COMMON_SERVICE;
	}
	
	/**
	 * This method will provide the Find service type used to connect to the 
	 *   find service
	 */
	public static int  getFindServiceType() {
		return MPConstants.FIND_SERVICE;
	}
	
	/**
	 * This method will provide the Render service type used to connect to the 
	 *   render service
	 */
	public static int  getRenderServiceType() {
		return MPConstants.RENDER_SERVICE;
	}
	
	/**
	 * This method will provide the Route service type used to connect to the 
	 *   route service
	 */
	public static int  getRouteServiceType() {
		return MPConstants.ROUTE_SERVICE;
	}

}

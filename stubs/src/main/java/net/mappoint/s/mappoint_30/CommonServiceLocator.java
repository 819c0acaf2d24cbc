/*
 * Stand-in for the client class of the same name generated from the MapPoint Web Service, an
 * outside service that is retired and cannot be had. It holds only what MappointServiceUtil
 * calls, on the real Apache Axis 1.4 client classes; see README.md.
 */
package net.mappoint.s.mappoint_30;

import java.net.URL;

import org.apache.axis.client.Service;

/** Gives Common service ports at a given endpoint. */
public class CommonServiceLocator extends Service {

	public CommonServiceSoap getCommonServiceSoap(URL portAddress) {
		return new CommonServiceSoapStub(portAddress, this);
	}
}

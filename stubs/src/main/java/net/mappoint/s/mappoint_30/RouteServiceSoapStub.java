/*
 * Stand-in for the client class of the same name generated from the MapPoint Web Service, an
 * outside service that is retired and cannot be had. It holds only what MappointServiceUtil
 * calls, on the real Apache Axis 1.4 client classes; see README.md.
 */
package net.mappoint.s.mappoint_30;

import java.net.URL;

import org.apache.axis.client.Stub;

/** The Route service port on an Axis stub, which keeps its user name, password and headers. */
public class RouteServiceSoapStub extends Stub implements RouteServiceSoap {

	public RouteServiceSoapStub(URL endpointURL, javax.xml.rpc.Service service) {
		super.cachedEndpoint = endpointURL;
		super.service = service;
	}
}

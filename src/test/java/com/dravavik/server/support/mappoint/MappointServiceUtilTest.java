/*
 * Checks that MappointServiceUtil turns credentials and a service URL into a configured Axis stub.
 * The file name at the end of the URL picks the stub class and its customer-info header. The
 * account number and password become the stub's login, and the custom log entry becomes the
 * header's short value.
 */
package com.dravavik.server.support.mappoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.mappoint.s.mappoint_30.CommonServiceSoapStub;
import net.mappoint.s.mappoint_30.CustomerInfoHeader;
import net.mappoint.s.mappoint_30.FindServiceSoapStub;
import net.mappoint.s.mappoint_30.RenderServiceSoapStub;
import net.mappoint.s.mappoint_30.RouteServiceSoapStub;

import org.apache.axis.client.Stub;
import org.junit.Test;

public class MappointServiceUtilTest {

	private static final String BASE = "http://staging.mappoint.example/standard-30/";

	private static MappointCredentials credentials(String customLogEntry) {
		MappointCredentials creds = new MappointCredentials();
		creds.setAccountNumber("12345");
		creds.setPassword("secret");
		creds.setCustomLogEntry(customLogEntry);
		return creds;
	}

	/**
	 * Each call must yield exactly one header, found under the service's own header name in the
	 * service namespace, whose log entry is the text "7" read as the number 7.
	 */
	private static void assertConfigured(Class stubType, String service, String headerName) {
		String url = BASE + service;
		Stub stub = (Stub) MappointServiceUtil.getMappointService(credentials("7"), url);
		assertEquals(stubType, stub.getClass());
		assertEquals("12345", stub.getUsername());
		assertEquals("secret", stub.getPassword());
		assertEquals(url, stub._getProperty(Stub.ENDPOINT_ADDRESS_PROPERTY));
		assertEquals(1, stub.getHeaders().length);
		CustomerInfoHeader header = (CustomerInfoHeader)
				stub.getHeader(MPConstants.NAMESPACE, headerName).getObjectValue();
		assertEquals(7, header.getCustomLogEntry());
	}

	@Test
	public void eachServiceUrlGivesItsStubWithAccountAndHeader() {
		assertConfigured(CommonServiceSoapStub.class, "Common.asmx", MPConstants.CUSTOMER_INFO_HEADER);
		assertConfigured(FindServiceSoapStub.class, "FindService.asmx", MPConstants.CUSTOMER_INFO_FIND_HEADER);
		assertConfigured(RenderServiceSoapStub.class, "RenderService.asmx", MPConstants.CUSTOMER_INFO_RENDER_HEADER);
		assertConfigured(RouteServiceSoapStub.class, "RouteService.asmx", MPConstants.CUSTOMER_INFO_ROUTE_HEADER);
	}

	@Test
	public void unknownServiceOrNoCredentialsGiveNull() {
		// A URL naming no known service, or null credentials, makes the call return null rather
		// than throw.
		assertNull(MappointServiceUtil.getMappointService(credentials("7"), BASE + "Other.asmx"));
		assertNull(MappointServiceUtil.getMappointService(null, BASE + "FindService.asmx"));
	}

	/**
	 * A log entry that is not a number throws NumberFormatException out of the call instead of
	 * giving null.
	 */
	@Test(expected = NumberFormatException.class)
	public void customLogEntryMustBeAShort() {
		MappointServiceUtil.getMappointService(credentials("abc"), BASE + "FindService.asmx");
	}
}

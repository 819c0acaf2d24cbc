/*
 * Checks that the country code is matched after trimming and regardless of case, and that an
 * unknown, null or empty code falls back to the default constant.
 */
package com.dravavik.server.support.mappoint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataSourceFinderTest {

	@Test
	public void countryGivesItsRegionAndOthersGiveNorthAmerica() {
		DataSourceFinder finder = new DataSourceFinder();
		assertEquals("MapPoint.NA", finder.getDataSourceName("us "));
		assertEquals("MapPoint.EU", finder.getDataSourceName("de"));
		assertEquals(MPConstants.DATA_SOURCE_MAPPOINT, finder.getDataSourceName("ZZ"));
		assertEquals(MPConstants.DATA_SOURCE_MAPPOINT, finder.getDataSourceName(null));
		assertEquals(MPConstants.DATA_SOURCE_MAPPOINT, finder.getDataSourceName(""));
	}
}

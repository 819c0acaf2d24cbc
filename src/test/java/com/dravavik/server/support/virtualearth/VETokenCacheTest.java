/*
 * Checks that the shared cache's key, and the token it returns for a user and password, both come
 * from the test settings file.
 */
package com.dravavik.server.support.virtualearth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VETokenCacheTest {

	@Test
	public void keyComesFromTheSettingsFile() {
		VETokenCache cache = VETokenCache.getInstance();
		assertEquals("test-bing-key", cache.getKey());
		assertEquals("test-bing-key", cache.getToken("user", "password", "false"));
	}
}

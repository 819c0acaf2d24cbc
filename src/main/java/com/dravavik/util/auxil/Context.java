package com.dravavik.util.auxil;

import java.util.Properties;

/**
 * The settings the server runs with, read from the Java system properties.
 */
public class Context {

	private final Properties settings;

	private Context(Properties settings) {
		this.settings = settings;
	}

	public static Context getDefaultContext() {
		return new Context(System.getProperties());
	}

	/**
	 * @return the setting, or null if it is not set
	 */
	public String getProperty(String key) {
		return settings.getProperty(key);
	}
}

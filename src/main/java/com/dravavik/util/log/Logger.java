/*
 * Wraps the java.util.logging logger named after the owning class, mapping debug to FINE, warn to
 * WARNING, and error to SEVERE with the cause attached.
 */
package com.dravavik.util.log;

import java.util.logging.Level;

/**
 * Logger of the server classes, writing through java.util.logging.
 */
public class Logger {

	private final java.util.logging.Logger logger;

	public Logger(Class owner) {
		this(owner.getName());
	}

	public Logger(String name) {
		logger = java.util.logging.Logger.getLogger(name);
	}

	public void debug(String message) {
		logger.fine(message);
	}

	public void warn(String message) {
		logger.warning(message);
	}

	public void error(String message, Throwable cause) {
		logger.log(Level.SEVERE, message, cause);
	}
}

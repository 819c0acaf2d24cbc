package com.dravavik.util.auxil;

/**
 * Thrown when a server, such as the database or the mail server, cannot be reached.
 */
public class ConnectionException extends Exception {

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}

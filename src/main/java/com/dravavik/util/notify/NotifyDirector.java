package com.dravavik.util.notify;

import javax.mail.Session;

/**
 * Hands out the notifications the server sends.
 */
public class NotifyDirector {

	/**
	 * @return an Email to be sent through the mail server that the JavaMail settings in the
	 *         system properties name (mail.smtp.host, mail.smtp.port, mail.from)
	 */
	public static Email newEmail() {
		return new Email(Session.getInstance(System.getProperties()));
	}
}

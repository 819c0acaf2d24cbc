/*
 * Builds one MIME message on the session passed to its package-private constructor, which
 * NotifyDirector supplies; callers add recipients, a subject and text, then send() hands the
 * message to the JavaMail transport.
 */
package com.dravavik.util.notify;

import com.dravavik.util.auxil.ConnectionException;
import com.sun.mail.util.MailConnectException;

import java.io.UnsupportedEncodingException;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A plain text mail message, sent through the mail server of its session.
 */
public class Email {

	private final MimeMessage message;

	Email(Session session) {
		message = new MimeMessage(session);
	}

	public void addTo(String address, String name) throws MessagingException {
		try {
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(address, name));
		} catch (UnsupportedEncodingException e) {
			// An unencodable display name is rethrown as MessagingException, so building a message
			// throws only one checked type.
			throw new MessagingException("Cannot encode the name " + name, e);
		}
	}

	public void setSubject(String subject) throws MessagingException {
		message.setSubject(subject);
	}

	public void setText(String text) throws MessagingException {
		message.setText(text);
	}

	/**
	 * @throws ConnectionException if the mail server cannot be reached
	 */
	public void send() throws MessagingException, ConnectionException {
		try {
			Transport.send(message);
		} catch (MailConnectException e) {
			// Only a failed connection becomes ConnectionException; every other send error stays a
			// MessagingException.
			throw new ConnectionException("Cannot reach the mail server", e);
		}
	}
}

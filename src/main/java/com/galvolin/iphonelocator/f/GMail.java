/*
 * Builds and sends one plain-text mail with jakarta.mail. A caller constructs it with sender,
 * password, recipients, subject and body, then calls createMessage and after that send.
 * createMessage reads the static host and port into a fresh set of session properties, and send
 * logs in as the sender. Host and port are shared by all instances, so setServer affects every
 * createMessage that follows it, but not a message already built.
 */
package com.galvolin.iphonelocator.f;

import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * A plain-text mail sent over SMTP with authentication; the sender's address is the login. The
 * server is set once through setServer (SendLogsTask does it from the settings); its default is
 * the mail provider's.
 */
public class GMail {
	private static final String TAG = "GMail";

	/** The provider's port for SMTP over SSL; any other port speaks plain SMTP. */
	public static final int SSL_PORT = 465;

	/**
	 * Read by createMessage and by send's log line; a change through setServer reaches only mails
	 * built afterwards.
	 */
	private static String smtpHost = "smtp.gmail.com";
	private static int smtpPort = SSL_PORT;

	private final String from;
	private final String password;
	private final List<String> to;
	private final String subject;
	private final String body;

	/**
	 * Null until createMessage runs; send throws IllegalStateException without it.
	 */
	private MimeMessage message;

	public GMail(String from, String password, List<String> to, String subject, String body) {
		this.from = from;
		this.password = password;
		this.to = to;
		this.subject = subject;
		this.body = body;
	}

	/**
	 * Sets the SMTP server of the mails sent from now on. Port 465 connects with SSL; other ports
	 * connect in plain and switch to TLS when the server offers STARTTLS.
	 */
	public static void setServer(String host, int port) {
		smtpHost = host;
		smtpPort = port;
	}

	/**
	 * Builds the message from the constructor's fields; call it before send.
	 */
	public void createMessage() throws MessagingException {
		final Properties props = new Properties();
		props.put("mail.smtp.host", smtpHost);
		props.put("mail.smtp.port", String.valueOf(smtpPort));
		props.put("mail.smtp.auth", "true");
		// Both timeouts are in milliseconds, 20 seconds each, so an unreachable server fails the
		// send instead of holding the calling thread.
		props.put("mail.smtp.connectiontimeout", "20000");
		props.put("mail.smtp.timeout", "20000");
		// The choice depends on the port number alone, never on the host, and exactly one of the
		// two properties is set.
		if (smtpPort == SSL_PORT) {
			props.put("mail.smtp.ssl.enable", "true");
		} else {
			props.put("mail.smtp.starttls.enable", "true");
		}

		message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(from));
		// Each address is parsed by InternetAddress, so a malformed recipient throws
		// MessagingException before anything is sent; an empty list adds no recipient.
		for (String recipient : to) {
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
		}
		// UTF-8 is given for both subject and body, so text outside ASCII is encoded properly.
		message.setSubject(subject, "UTF-8");
		message.setSentDate(new Date());
		message.setText(body, "UTF-8");
	}

	/**
	 * Sends the message built by createMessage, logging in as the sender.
	 */
	public void send() throws Exception {
		if (message == null) {
			throw new IllegalStateException("createMessage() was not called");
		}
		Log.d(TAG, "Sending to " + to + " through " + smtpHost + ":" + smtpPort);
		// The static Transport.send connects with the sender as user name and the given password,
		// sends, and closes the connection.
		Transport.send(message, from, password);
	}
}

/*
 * Extends JavaMail's SMTP transport with a CountingSocketFactory placed in the session properties.
 * After a connect it reports the connect and first-byte delays relative to the socket's start.
 * sendMessage times the send and divides uploadBytes, which the caller supplies, by that time to
 * get an upload speed.
 */
package com.hongganju.s.mail.smtp;

import com.hongganju.s.mail.util.CountingSocketFactory;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.URLName;

/**
 * 带测量的SMTP传输(通过 mail.smtp.class 选用)：连接时间、首字节时间(ms)，
 * 以及按调用者累计的上传字节数算出的上传速度(字节/ms)
 */
public class SMTPTransport extends com.sun.mail.smtp.SMTPTransport {

	/**
	 * Nothing here counts these bytes; the caller must set the value before sendMessage for
	 * uploadSpeed to mean anything.
	 */
	public long uploadBytes;
	public long connectTime;
	public long smtpFirstByteTime;
	public float uploadSpeed;
	
	private CountingSocketFactory counter;
	
	public SMTPTransport(Session session, URLName urlname) {
		super(session, urlname, "smtp", CountingSocketFactory.isSSL(session.getProperties(), "mail.smtp"));
		counter = CountingSocketFactory.install(session.getProperties(), "mail.smtp");
	}

	@Override
	protected synchronized boolean protocolConnect(String host, int port, String user, String password) throws MessagingException {
		boolean ok = super.protocolConnect(host, port, user, password);
		// Both are differences of absolute ms values, e.g. start 1000 and connect 1040 give 40; a
		// point the counter never reached stays -1 and makes the result negative.
		connectTime = counter.connectTime - counter.startTime;
		smtpFirstByteTime = counter.firstByteTime - counter.startTime;
		return ok;
	}

	@Override
	public synchronized void sendMessage(Message message, Address[] addresses) throws MessagingException {
		long start = System.currentTimeMillis();
		super.sendMessage(message, addresses);
		long time = System.currentTimeMillis() - start;
		// A send shorter than 1 ms keeps the earlier speed instead of an infinite one; 50000 bytes
		// sent in 200 ms give 250 bytes/ms.
		if (time > 0) {
			uploadSpeed = (float) uploadBytes / time;
		}
	}
}

/*
 * Plugs a measuring POP3 store into JavaMail. The constructor decides SSL from the socket factory
 * class property, then puts a fresh CountingSocketFactory into the session properties so the
 * connection's socket records its timings and bytes read. getProtocol copies the counter's current
 * values into one reused Protocol object.
 */
package com.hongganju.s.mail.pop3;

import com.hongganju.s.mail.util.CountingSocketFactory;

import javax.mail.Session;
import javax.mail.URLName;

/**
 * 带测量的POP3 Store(META-INF/javamail.providers 中的 pop3 实现)
 */
public class POP3Store extends com.sun.mail.pop3.POP3Store {
	
	private CountingSocketFactory counter;
	
	private Protocol protocol = new Protocol();

	public POP3Store(Session session, URLName url) {
		super(session, url, "pop3", CountingSocketFactory.isSSL(session.getProperties(), "mail.pop3"));
		counter = CountingSocketFactory.install(session.getProperties(), "mail.pop3");
	}
	
	/**
	 * 返回到目前为止的测量值(endTime由调用者设置)
	 */
	public Protocol getProtocol() {
		// Fields the counter has not reached yet are still -1, and endTime keeps whatever the
		// caller last set.
		protocol.startTime = counter.startTime;
		protocol.connectTime = counter.connectTime;
		protocol.firstByteTime = counter.firstByteTime;
		protocol.receivedBytes = counter.receivedBytes;
		return protocol;
	}
}

/*
 * Makes sockets that timestamp a connection and count the bytes read from them. install puts a new
 * factory into the properties under prefix.socketFactory. A socket created while startTime is
 * still -1 counts as first and records startTime, connectTime and firstByteTime, while every
 * socket adds to receivedBytes. isSSL only inspects the class property, so the caller knows
 * whether JavaMail should layer SSL on top.
 */
package com.hongganju.s.mail.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Properties;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * 放在会话属性 mail.&lt;协议&gt;.socketFactory 中的套接字工厂：记录第一个连接的开始、连接完成、
 * 收到第一个字节的时间，并统计收到的字节数。SSL 由 JavaMail 在这个套接字之上建立。
 */
public class CountingSocketFactory extends SocketFactory {

	/**
	 * Absolute System.currentTimeMillis values; -1 means the point has not been reached.
	 */
	public long startTime = -1;
	public long connectTime = -1;
	public long firstByteTime = -1;
	public long receivedBytes;
	
	/**
	 * 在属性中放入一个新的计数工厂
	 * @param prefix 如 mail.pop3
	 */
	public static CountingSocketFactory install(Properties props, String prefix) {
		CountingSocketFactory sf = new CountingSocketFactory();
		props.put(prefix + ".socketFactory", sf);
		return sf;
	}
	
	/**
	 * 属性 prefix.socketFactory.class 是否指定了SSL工厂（此时连接要用SSL）
	 */
	public static boolean isSSL(Properties props, String prefix) {
		String sfClass = props.getProperty(prefix + ".socketFactory.class");
		if (sfClass == null) {
			return false;
		}
		try {
			// True for SSLSocketFactory or any subclass of it; a class name that cannot be loaded
			// counts as no SSL.
			return SSLSocketFactory.class.isAssignableFrom(Class.forName(sfClass));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	@Override
	public Socket createSocket() {
		return new CountingSocket();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		// Every host and port variant creates an unconnected CountingSocket and then connects it,
		// so the timing in connect covers each path.
		Socket s = createSocket();
		s.connect(new InetSocketAddress(host, port));
		return s;
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		Socket s = createSocket();
		s.connect(new InetSocketAddress(host, port));
		return s;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		Socket s = createSocket();
		s.bind(new InetSocketAddress(localHost, localPort));
		s.connect(new InetSocketAddress(host, port));
		return s;
	}

	@Override
	public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
		Socket s = createSocket();
		s.bind(new InetSocketAddress(localHost, localPort));
		s.connect(new InetSocketAddress(host, port));
		return s;
	}
	
	class CountingSocket extends Socket {
		
		/**
		 * Set once, when the socket is built. A socket made after an earlier one has started, such
		 * as a reconnect, leaves the timings alone but still adds to receivedBytes.
		 */
		boolean first = startTime < 0;
		
		@Override
		public void connect(SocketAddress endpoint, int timeout) throws IOException {
			if (first) {
				startTime = System.currentTimeMillis();
			}
			// connectTime is written only after super.connect returns, so a failed connect leaves
			// startTime set and connectTime at -1.
			super.connect(endpoint, timeout);
			if (first) {
				connectTime = System.currentTimeMillis();
			}
		}

		@Override
		public InputStream getInputStream() throws IOException {
			// Each call returns a new wrapper, and reads through any wrapper are counted.
			return new FilterInputStream(super.getInputStream()) {
				@Override
				public int read() throws IOException {
					int b = super.read();
					// -1 marks end of stream and is not counted.
					if (b >= 0) {
						received(1);
					}
					return b;
				}

				@Override
				public int read(byte[] buf, int off, int len) throws IOException {
					int n = super.read(buf, off, len);
					// n is -1 at end of stream and 0 for a zero-length read; neither is counted.
					// Reads of 512 and then 100 bytes total 612.
					if (n > 0) {
						received(n);
					}
					return n;
				}
			};
		}
		
		void received(int n) {
			// Set only once, by the first byte read on a first socket.
			if (first && firstByteTime < 0) {
				firstByteTime = System.currentTimeMillis();
			}
			receivedBytes += n;
		}
	}
}

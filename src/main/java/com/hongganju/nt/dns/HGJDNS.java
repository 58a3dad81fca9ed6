/*
 * Resolves a host name to one address and times the lookup by wall clock, returning both together
 * in a DNSResult.
 */
package com.hongganju.nt.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * 计时的域名解析
 */
public class HGJDNS {
	
	static Logger logger = Logger.getLogger(HGJDNS.class);

	/**
	 * 解析服务器地址，返回IP和解析时间；解析不到时返回null
	 */
	public static DNSResult resolveServer(String host) {
		long start = System.currentTimeMillis();
		try {
			// getByName yields a single address, and a literal IP comes back without a lookup, so
			// its time is close to 0.
			InetAddress address = InetAddress.getByName(host);
			return new DNSResult(address.getHostAddress(), System.currentTimeMillis() - start);
		} catch (UnknownHostException e) {
			logger.error("dns failed: " + host);
			// Callers must check for null; a failed lookup gives no time at all.
			return null;
		}
	}
}

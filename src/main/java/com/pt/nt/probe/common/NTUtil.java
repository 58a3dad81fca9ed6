package com.pt.nt.probe.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NTUtil {

	/**
	 * Host name or literal to its dotted address; null when it cannot be resolved.
	 */
	public static String transferIP(String host) {
		try {
			// A dotted literal is parsed without a DNS query; a name lookup may block.
			return InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}
}

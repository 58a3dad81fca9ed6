/*
 * Finds a MAC address for DHCP messages and prints addresses in dotted form.
 */
package com.pt.nt.probe.dhcp.impl;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * 描述：DHCP测试用的工具方法
 */
public class DHCPUtility {
	
	static Logger logger = Logger.getLogger(DHCPUtility.class);

	/**
	 * 第一个已启用的非回环网卡的MAC地址，没有时返回null
	 */
	public static byte[] getMacAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Interfaces are tried in the order the platform lists them, and only a 6-byte
				// address is accepted.
				if (ni.isUp() && !ni.isLoopback() && mac != null && mac.length == 6) {
					return mac;
				}
			}
		} catch (SocketException e) {
			logger.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * 前4个字节的点分IP
	 */
	public static String printIP(byte[] ip) {
		// & 0xff prints bytes above 127 unsigned, e.g. (byte) -64 prints as 192.
		return (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff);
	}
}

/*
 * Each call draws four bytes from one shared Random and wraps them as a BitSet.
 */
package com.pt.nt.probe.dhcp.transaction;

import java.util.BitSet;
import java.util.Random;

/**
 * 描述：生成DHCP报文的事务id(32位随机数)
 */
public class TransactionIdGenerator {
	
	private static Random random = new Random();

	public static BitSet getTransactionId() {
		byte[] xid = new byte[4];
		random.nextBytes(xid);
		return BitSet.valueOf(xid);
	}
}

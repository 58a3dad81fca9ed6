/*
 * Holds the first-byte tags written into each probe datagram: SIMPLE by SimplePackage, PP by
 * PPPackage.
 */
package com.pt.nt.probe.throughput.impl;

import com.pt.nt.util.ByteUtil;

public class MessageType {
	public static final byte SIMPLE = ByteUtil.I2B(1);
	public static final byte PP 	= ByteUtil.I2B(2);
}

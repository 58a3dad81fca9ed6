/*
 * Holds a retry limit constant of 3 and a per-instance retry counter.
 */
package com.pt.nt.probe.dhcp.transaction;

/**
 * 描述：事务重试
 *
 */
public class DHCPRetry {
	
	public static final int MAX_RETRY=3;
	
	private int retryCount;
}

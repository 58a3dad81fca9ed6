/*
 * Hands out test ids from one static counter shared by every caller under a single lock, cycling
 * 1, 2, ..., 100, then 0, then 1 again.
 */
package com.pt.nt.probe.throughput.impl;

public class NTThroughputIDPool {
	private static int id = 0;
	private static Object obj = new Object();
	
	public static int generate() {
		synchronized(obj) {
			id ++;
			if(id > 100) {
				id = 0;
			}
			return id;
		}
	}
}

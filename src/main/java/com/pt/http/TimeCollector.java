package com.pt.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The timing points of the download each thread is running, written from inside the HTTP stack
 * (DNS resolver, socket factories, request executor) and kept after the thread ends, so a caller
 * that stopped a download thread can still read them by its id.
 */
public class TimeCollector {
	/** System.nanoTime() values; 0 means the point was not reached. */
	public static class Times {
		/**
		 * volatile so that a reader on another thread sees each point as it is written.
		 */
		public volatile long start, dnsStart, dnsEnd, connStart, connEnd, sslStart, sslEnd, reqStart,
				reqEnd, firstByte, end, closeStart, closeEnd, redirectEnd;
		public volatile int redirects;
	}

	/**
	 * Pruned only by reset, so it holds one entry per thread that ever downloaded.
	 */
	private static final Map<Long, Times> times = new ConcurrentHashMap<Long, Times>();

	/** Starts a new record for the current thread's next download. */
	public static Times begin() {
		Times t = new Times();
		// nanoTime values only make sense as differences within one JVM.
		t.start = System.nanoTime();
		// Replaces the thread's earlier record. A holder of the old one keeps it.
		times.put(Thread.currentThread().getId(), t);
		return t;
	}

	/** The last record of that thread, or null. */
	public static Times get(long threadId) {
		return times.get(threadId);
	}

	/**
	 * Drops all records. A download already running keeps writing to its own record, which is
	 * then no longer found by thread id.
	 */
	public static void reset() {
		times.clear();
	}
}

package com.pt.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Raw bytes read from the network by the download each thread is running (headers, TLS and chunk
 * framing included), counted by the downloader's sockets.
 */
public class DataCollector {
	private static final DataCollector instance = new DataCollector();
	/**
	 * Keyed by thread id. A new download on the same thread replaces the previous count.
	 */
	private final Map<Long, AtomicLong> input = new ConcurrentHashMap<Long, AtomicLong>();

	public static DataCollector getInstance() {
		return instance;
	}

	/** Starts a new count for the current thread's next download. */
	public AtomicLong begin() {
		AtomicLong a = new AtomicLong();
		// The sockets add to this counter. Keep it to read the count after a reset.
		input.put(Thread.currentThread().getId(), a);
		return a;
	}

	/** Bytes read by the last download of that thread, 0 if none is known. */
	public long getInput(long threadId) {
		AtomicLong a = input.get(threadId);
		// Also 0 for a thread whose count was dropped by reset.
		return a == null ? 0 : a.get();
	}

	/** Drops all counts; as with TimeCollector.reset, a running download keeps its own. */
	public void reset() {
		input.clear();
	}
}

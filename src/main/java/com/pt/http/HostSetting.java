package com.pt.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-process hosts file of the downloader and the built-in browser: host names pinned to an
 * address (an IP or another host name), used before DNS. Names match without regard to case.
 */
public class HostSetting {
	private static final Map<String, String> hosts = new ConcurrentHashMap<String, String>();

	public static void clear() {
		hosts.clear();
	}

	/**
	 * host is the rest of a hosts-file line, so it may hold several names separated by blanks, up
	 * to a "#" comment; each is pinned to ip.
	 */
	public static void add(String host, String ip) {
		// Example: "a.example b.example # note" pins a.example and b.example. A later line for the
		// same name wins.
		for (String h : host.trim().split("\\s+")) {
			if (h.startsWith("#"))
				break;
			hosts.put(h.toLowerCase(), ip);
		}
	}

	/** The address host is pinned to, or null. */
	public static String get(String host) {
		// ConcurrentHashMap rejects null keys, hence the check.
		return host == null ? null : hosts.get(host.toLowerCase());
	}
}

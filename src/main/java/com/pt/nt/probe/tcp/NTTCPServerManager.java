/*
 * Keeps one NTTCPServerThread per port in a static map, reached through a lazily created single
 * instance. runServer returns a listener already recorded for a port, or creates one and records
 * it even if its startup failed. stopServer and stopAllServer remove entries before stopping them,
 * and isAlive drops any dead entries it meets before the first live one.
 */
package com.pt.nt.probe.tcp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class NTTCPServerManager {

	private static NTTCPServerManager sm = null;
	private static HashMap<Integer, NTTCPServerThread> servers = new HashMap<Integer, NTTCPServerThread>();

	public static NTTCPServerManager getInstance() {
		if (sm == null) {
			sm = new NTTCPServerManager();
		}

		return sm;
	}

	private NTTCPServerManager() {
	}

	public NTTCPServerThread runServer(int port) {
		NTTCPServerThread server = servers.get(port);
		if (servers.get(port) != null) {
			System.out.println("Socket at port " + port
					+ " is already in use, just return it");
		} else {
			// The constructor binds the port and starts the accept thread; isAlive then reports
			// whether binding worked.
			server = new NTTCPServerThread(port);

			if (server.isAlive())
				System.out.println("Socket Server Start at " + port);
			else
				System.out.println("Socket Server Start at " + port
						+ " failed.");

			// Recorded even on failure, so later runServer calls for this port return the failed
			// server until stopServer or isAlive removes it.
			servers.put(port, server);
		}

		return server;
	}

	public void stopServer(int port) {
		if (servers.get(port) == null) {
			System.out.println("Can't find the server on port " + port);
			return;
		}

		System.out.println("Server " + port + " on is done");
		NTTCPServerThread server = servers.remove(port);
		server.stopServer();
	}

	public void stopAllServer() {
		Set<Integer> keys = servers.keySet();
		Iterator iterator = keys.iterator();
		while (iterator.hasNext()) {
			Integer key = (Integer) iterator.next();
			NTTCPServerThread server = servers.get(key);
			// Removing through the iterator avoids a ConcurrentModificationException from the key
			// set being walked.
			iterator.remove();
			server.stopServer();
		}

	}

	public static void main(String args[]) {
		NTTCPServerManager serverManager = NTTCPServerManager.getInstance();
		serverManager.runServer(1234);
	}

	public boolean isAlive() {
		Set<Integer> keys = servers.keySet();
		Iterator iterator = keys.iterator();
		boolean alive = false;
		while (iterator.hasNext()) {
			Integer key = (Integer) iterator.next();
			NTTCPServerThread server = servers.get(key);
			// Stops at the first live server; later entries are not checked.
			if (server.isAlive()) {
				alive = true;
				break;
			} else {
				// destroy the server if it is not available
				iterator.remove();
			}
		}

		return alive;
	}
}

package com.pt.nt.probe.common;

import com.pt.nt.common.socket.DCSocketConfig;
import com.pt.nt.common.socket.DCSocketServer;

/**
 * The one inner socket server of the process (TCP 13307) that peers query for throughput and
 * call figures; start() may be called more than once.
 */
public class InnerSocketServer {

	private static DCSocketServer socketServer = null;

	/**
	 * Synchronized, so concurrent first calls create only one server; later calls do nothing.
	 */
	public static synchronized void start() {
		if (socketServer == null) {
			socketServer = new DCSocketServer(DCSocketConfig.innerPort);
			socketServer.start();
		}
	}

	/**
	 * Null until start() has run.
	 */
	public static DCSocketServer getSocketServer() {
		return socketServer;
	}
}

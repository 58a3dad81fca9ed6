/*
 * Checks AskForTasks.cheeckNetworkSpeed with a base task that first points at a port with no
 * listener and then at a tiny HTTP page. It also checks that the stub received exactly a slow
 * message followed by a restore message.
 */
package com.pt.client.task;

import static org.junit.Assert.*;

import com.hongganju.communication.data.peerTask.BaseTestTask;
import com.pt.client.ClientInfoFromServer;
import com.pt.client.ServerConnection;
import com.pt.client.conf.LocalConf;
import com.pt.client.task.action.NTRouteActionsTest;
import com.pt.stub.TaskServerStub;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

/** The agent's network-speed check of the base task, with its slow and restore messages to the task server stand-in. */
public class NetworkSpeedCheckTest {
	/**
	 * The URL, an execute frequency of 1 and an overtime of 5 are set as strings by field name.
	 */
	static BaseTestTask base(int port) throws Exception {
		BaseTestTask t = new BaseTestTask();
		NTRouteActionsTest.f(t, "URL", "http://127.0.0.1:" + port + "/");
		NTRouteActionsTest.f(t, "executeFrequency", "1");
		NTRouteActionsTest.f(t, "baseTaskOvertime", "5");
		return t;
	}

	@Test
	public void slowThenRestored() throws Exception {
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", ex -> {
			// The declared length of 2 matches the two bytes of the body.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		page.start();
		TaskServerStub server = TaskServerStub.start("--port", "0");
		// A socket is opened and closed at once to get a port with nothing listening.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		try {
			String u = "http://127.0.0.1:" + server.getPort() + "/status";
			LocalConf conf = new LocalConf();
			conf.setPeerId("p1");
			AskForTasks ask = new AskForTasks(new ServerConnection(u, u, u, u, u, u, u, u), conf, new ClientInfoFromServer());
			ask.setBaseTask(base(closed.getLocalPort()));
			// With the page unreachable, the check returns false and sends the first status
			// message.
			assertFalse(ask.cheeckNetworkSpeed());
			ask.setBaseTask(base(page.getAddress().getPort()));
			// With the page reachable again, the check returns true and sends the second status
			// message.
			assertTrue(ask.cheeckNetworkSpeed());
			assertEquals("slow", server.getStatusMessages().get(0)[0]);
			assertEquals("restore", server.getStatusMessages().get(1)[0]);
			// Exactly two messages, so neither state was reported twice.
			assertEquals(2, server.getStatusMessages().size());
		} finally {
			server.stop();
			page.stop(0);
		}
	}
}

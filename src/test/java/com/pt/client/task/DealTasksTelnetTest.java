/*
 * Runs two telnet tasks through DealTasks against a loopback server thread that serves two logins
 * in turn. The first task has the password the server accepts and the second does not. task()
 * builds each PeerNewTask with its target lists set by field name, and line() reads what the
 * client sends. The test waits for two finished report lists and checks the connected flag, the
 * connect time and the copied ids in each.
 */
package com.pt.client.task;

import static com.pt.client.task.action.NTRouteActionsTest.f;
import static org.junit.Assert.*;

import com.hongganju.communication.data.peerTask.PeerNewTask;
import com.hongganju.communication.data.peerTask.nt.NTTelnetTask;
import com.hongganju.communication.data.reportData.nt.NTTelnetReportData;
import com.pt.client.ClientInfoFromServer;
import com.pt.client.conf.LocalConf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Telnet tasks through DealTasks against a tiny login server on 127.0.0.1. */
public class DealTasksTelnetTest {

	/**
	 * Reads up to a newline or end of stream and keeps only printable ASCII, so CR and any other
	 * control bytes are dropped from the comparison.
	 */
	static String line(InputStream in) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
			if (c >= 32 && c < 127) sb.append((char) c);
		return sb.toString();
	}

	static PeerNewTask task(int port, String password) throws Exception {
		NTTelnetTask t = new NTTelnetTask();
		t.setPort(port);
		t.setUsername("bob");
		t.setPassword(password);
		t.setTimeout(5000);
		f(t, "targetPeerIps", new ArrayList<String>(Arrays.asList("127.0.0.1")));
		f(t, "targetPeerIds", new ArrayList<String>(Arrays.asList("p1")));
		PeerNewTask p = new PeerNewTask();
		f(p, "task", t);
		return p;
	}

	@Test
	public void goodAndWrongPassword() throws Exception {
		// Bound to loopback on a free port with a backlog of 5.
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread st = new Thread(() -> {
			// Accepts exactly two connections; an exception just ends that session, and the thread
			// finishes after the second.
			for (int i = 0; i < 2; i++)
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					out.write("login: ".getBytes());
					String user = line(in);
					out.write("Password: ".getBytes());
					// The password line is read only when the user name matched, because of the
					// short-circuit &&.
					boolean ok = user.equals("bob") && line(in).equals("pw");
					out.write((ok ? "Welcome\r\n$ " : "Login incorrect\r\n").getBytes());
					out.flush();
					// Reads one more client line before the socket closes.
					line(in);
				} catch (Exception e) {
				}
		});
		st.start();
		TaskQueue queue = new TaskQueue();
		// Both tasks go into the queue together; the assertions take the first finished list as
		// the correct password's and the second as the wrong one's.
		queue.enqueue(Arrays.asList(task(server.getLocalPort(), "pw"), task(server.getLocalPort(), "bad")));
		LocalConf conf = new LocalConf();
		conf.setPeerId("peer1");
		DealTasks deal = new DealTasks(queue, conf, new ClientInfoFromServer());
		// An AskForTasks with null connection and info is only handed to DealTasks here.
		deal.setAskForTasks(new AskForTasks(null, conf, null));
		Thread dt = new Thread(deal);
		dt.start();
		try {
			// Waits up to 30 s in 100 ms steps for both tasks to finish.
			for (int i = 0; i < 300 && deal.getFinishedTasks().size() < 2; i++)
				Thread.sleep(100);
			List<?> good = (List<?>) deal.getFinishedTasks().poll();
			List<?> bad = (List<?>) deal.getFinishedTasks().poll();
			NTTelnetReportData r = (NTTelnetReportData) good.get(0);
			assertEquals(true, f(r, "connected"));
			assertTrue(r.getConnectTime() >= 0);
			assertEquals("127.0.0.1", f(r, "targetPeerIp"));
			assertEquals("peer1", f(r, "peerId"));
			r = (NTTelnetReportData) bad.get(0);
			assertEquals(false, f(r, "connected"));
			// A failed login reports -1 as its connect time.
			assertEquals(-1L, r.getConnectTime());
		} finally {
			// DealTasks is closed first, then the server socket, so a pending accept returns; the
			// join is capped at 10 s.
			deal.close();
			server.close();
			dt.join(10000);
		}
	}
}

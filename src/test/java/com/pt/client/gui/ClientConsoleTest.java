package com.pt.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.hongganju.communication.data.RegistRes;
import com.hongganju.communication.data.reportData.nt.NTPingReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.pt.client.ServerConnection;
import com.pt.client.conf.LocalConf;
import com.pt.client.conf.Status;
import com.pt.client.task.TasksControl;
import com.pt.client.task.action.NTRouteActionsTest;
import com.pt.nt.probe.NTProbeManager;
import com.pt.sipphone.HSIPPhone;
import com.pt.stub.TaskServerStub;
import com.sun.net.httpserver.HttpServer;

/** The agent as started: register, heartbeat, one task, its result at the task server, conf/status written. */
public class ClientConsoleTest {

	@Test
	public void agentRoundTrip() throws Exception {
		// The file holds a single NTPingTask with four packets to the loopback target; the stub
		// hands this task out when the agent asks.
		File tasks = File.createTempFile("tasks", ".json");
		Files.write(tasks.toPath(), ("[{\"class\":\"NTPingTask\",\"type\":\"NT01\",\"properties\":{\"packageNumber\":4,"
				+ "\"packageSize\":56,\"sendInternal\":20,\"TTL\":64,\"timeout\":1,\"testTime\":5,"
				+ "\"targetPeerIps\":[\"127.0.0.1\"],\"targetPeerIds\":[\"p1\"],\"taskInstanceID\":\"i1\"}}]").getBytes());
		// A leftover status file is removed first, so the counters read afterwards come from this
		// run alone.
		new File("conf/status").delete();
		TaskServerStub server = TaskServerStub.start("--port", "8080", "--tasks", tasks.getPath());
		try {
			Thread agent = new Thread(() -> { try { ClientConsole.main(new String[0]); } catch (Exception e) { e.printStackTrace(); } });
			// As a daemon thread, an agent loop that never returns cannot keep the test JVM alive
			// after the test ends.
			agent.setDaemon(true);
			agent.start();
			// Waits up to 120 s in one-second steps and stops as soon as the stub holds a result;
			// if none arrives, the get(0) below fails the test.
			for (int i = 0; i < 120 && server.getResults().isEmpty(); i++)
				Thread.sleep(1000);
			NTPingReportData r = (NTPingReportData) server.getResults().get(0);
			// The target address is read through the stub's JSON view of the report rather than
			// through a getter.
			assertEquals("127.0.0.1", ((java.util.Map<?, ?>) TaskServerStub.toJson(r)).get("targetPeerIp"));
			assertEquals(Integer.valueOf(NTReportDataBase.TEST_SUCCESS), r.getTestResult());
			Thread.sleep(1000);
			// Status is read back from the file the agent writes, so it checks what was persisted
			// and not the agent's in-memory state.
			Status st = Status.read("conf/status");
			assertEquals("probe", st.getValue(Status.PROP_USER));
			// One ask and one sent task match the single task in the file; a second ask or resend
			// would show up here.
			assertEquals(1, st.getIntValue(Status.PROP_ASK_TASK_COUNT));
			assertEquals(1, st.getIntValue(Status.PROP_SENT_TASK_COUNT));
			assertTrue(st.getValue(Status.PROP_LOGIN_TIME) != null);
		} finally {
			server.stop();
			tasks.delete();
			new File("conf/status").delete();
		}
	}

	/**
	 * A task server that answers every registration with a server error: after the last of the 30 tries
	 * there is no login (the test cuts the 15 s waits short by interrupting).
	 */
	@Test
	public void registrationThatOnlyGetsServerErrorsIsNoLogin() throws Exception {
		// Counts only requests whose serialized body was read successfully, because the increment
		// comes after readObject.
		AtomicInteger tries = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer reg = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		reg.createContext("/", ex -> {
			try {
				// If reading the request fails, the count and the reply are skipped, but the
				// exchange is still closed below so the client does not hang.
				new ObjectInputStream(ex.getRequestBody()).readObject();
				tries.incrementAndGet();
				RegistRes r = new RegistRes();
				NTRouteActionsTest.f(r, "result", RegistRes.RET_ERROR_SERVER);
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				ObjectOutputStream o = new ObjectOutputStream(b);
				o.writeObject(r);
				o.close();
				// The body is serialized into a buffer first, so the exact content length is known
				// when the headers go out.
				ex.sendResponseHeaders(200, b.size());
				ex.getResponseBody().write(b.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
			ex.close();
		});
		reg.start();
		try {
			// The shared static phone is created only if no earlier test in this JVM has set it.
			if (NTProbeManager.phone == null)
				NTProbeManager.phone = new HSIPPhone();
			String u = "http://127.0.0.1:" + reg.getAddress().getPort() + "/reg";
			// All eight URLs point at the same handler, so whatever request register makes lands
			// on the error reply.
			TasksControl tc = new TasksControl(new ServerConnection(u, u, u, u, u, u, u, u), new LocalConf());
			Object[] outcome = new Object[1];
			Thread t = new Thread(() -> { try { outcome[0] = tc.register(); } catch (Exception e) { outcome[0] = e; } });
			t.start();
			// Interrupting every 5 ms until the thread ends keeps 30 tries from taking 30 full
			// waits; the loop exits only once register has returned or thrown.
			while (t.isAlive()) {
				t.interrupt();
				Thread.sleep(5);
			}
			assertEquals(30, tries.get());
			// The outcome's text is the assertion message, so an unexpected return value or
			// exception type shows up in the failure.
			assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof IllegalStateException);
		} finally {
			reg.stop(0);
		}
	}
}

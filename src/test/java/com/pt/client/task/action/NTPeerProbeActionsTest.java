/*
 * Runs the TCP, UDP and throughput actions, and the probes behind them, against this program's
 * peer servers. Those servers are started once per class by the probe manager. `task` fills each
 * task bean by reflection and derives the peer ids from the target IPs, so every report can be
 * matched back to its target. The remaining tests pin down message byte lengths, delay deviation
 * arithmetic, read timeouts, and the release of the UDP socket and listener after a run.
 */
package com.pt.client.task.action;

import static org.junit.Assert.*;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hongganju.communication.data.peerTask.nt.NTTCPTask;
import com.hongganju.communication.data.peerTask.nt.NTThroughputTask;
import com.hongganju.communication.data.peerTask.nt.NTUDPTask;
import com.hongganju.communication.data.reportData.nt.NTTCPReportData;
import com.hongganju.communication.data.reportData.nt.NTUDPReportData;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.NTProbeManager;
import com.pt.nt.probe.NTProbeUtils;
import com.pt.nt.probe.NTSocketMsg;
import com.pt.nt.probe.tcp.NTTCPProbe;
import com.pt.nt.probe.udp.NTUDPMsg;
import com.pt.nt.probe.udp.NTUDPProbe;

/** TCP, UDP and throughput tasks against this program's own peer servers on 127.0.0.1 (and 127.0.0.3). */
public class NTPeerProbeActionsTest {

	@BeforeClass
	public static void startPeerServers() {
		// The TCP and UDP tests aim at ports 8131 and 8232 and expect these servers to answer
		// there.
		NTProbeManager.getInstance().start();
	}

	/** Task fields by name (the server fills most of them, so the beans lack setters) and its targets, peer ids "peer-" + ip. */
	static <T> T task(T t, List<String> ips, Object... nv) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (String ip : ips)
			ids.add("peer-" + ip);
		NTRouteActionsTest.set(t, "targetPeerIps", ips, "targetPeerIds", ids);
		// The name-value pairs are applied after the targets, so a pair naming a target field
		// would override it.
		return NTRouteActionsTest.set(t, nv);
	}

	/** Report field by name (the report beans are mostly write-only). */
	static Object get(Object o, String name) throws Exception {
		return NTRouteActionsTest.f(o, name);
	}

	static NTTCPAction tcp(int port) throws Exception {
		// the agent's own ip (ClientInfoFromServer) is left null, so 127.0.0.1 is not skipped; two targets
		// that both answer are probed on two worker threads with one task object
		NTTCPAction a = new NTTCPAction(task(new NTTCPTask(), NTRouteActionsTest.l("127.0.0.1", "127.0.0.3"), "packageNumber", 20, "packageSize", 100,
				"sendInternal", 20, "TCPNoDelay", true, "TOS", 0, "timeout", 3, "testTime", 0, "port", port),
				new ClientInfoFromServer());
		a.proceed();
		return a;
	}

	static NTUDPAction udp(int port) throws Exception {
		NTUDPAction a = new NTUDPAction(task(new NTUDPTask(), NTRouteActionsTest.l("127.0.0.1", "127.0.0.3"), "packageNumber", 20, "packageSize", 100,
				"sendInternal", 20, "timeout", 1, "testTime", 0, "port", port), new ClientInfoFromServer());
		a.proceed();
		return a;
	}

	@Test
	public void tcpTaskGetsEveryAck() throws Exception {
		// One report is expected per target: two targets give two reports.
		List<NTTCPReportData> resp = tcp(8131).getResp();
		assertEquals(2, resp.size());
		for (Object r : resp) {
			// The error description serves as the failure message when the result is not 0.
			assertEquals((String) get(r, "errorDescription"), 0, get(r, "testResult"));
			assertEquals("peer-" + get(r, "targetPeerIp"), get(r, "targetPeerId"));
			assertEquals(20, get(r, "sendPackage"));
			float min = (Float) get(r, "minDelay"), avg = (Float) get(r, "avgDelay"), max = (Float) get(r, "maxDelay");
			// The delays must be ordered and under a second on loopback.
			assertTrue(0 <= min && min <= avg && avg <= max && max < 1000);
			assertTrue((Float) get(r, "throughput") > 0);
		}
	}

	@Test
	public void tcpReadWaitsTheTaskTimeout() throws Exception {
		// accepted by the backlog, never answered: the read gives up after the task's 1 s
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		try {
			NTTCPTask t = task(new NTTCPTask(), NTRouteActionsTest.l("127.0.0.1"), "packageNumber", 1, "packageSize", 100,
					"sendInternal", 20, "TCPNoDelay", true, "TOS", 0, "timeout", 1, "testTime", 0, "port", silent.getLocalPort());
			long t0 = System.currentTimeMillis();
			// This calls the probe directly for one target. The elapsed check below 2500 ms shows
			// that the read stopped at the task's 1 s timeout rather than waiting longer.
			NTTCPReportData r = new NTTCPProbe().runTest(t, "127.0.0.1");
			assertEquals(1, get(r, "testResult"));
			assertTrue(System.currentTimeMillis() - t0 < 2500);
		} finally {
			silent.close();
		}
	}

	@Test
	public void socketMsgLengthIsInBytes() {
		// Under a UTF-8 default charset, these 3 characters take 5 bytes. With a 20-byte header
		// the package is 25 bytes, while a character count would give 23.
		String text = "\u00e9t\u00e9";
		int length = 20 + text.getBytes().length;
		NTSocketMsg m = new NTSocketMsg(7, 8, 9, text);
		assertEquals(length, m.getPackage().length);
		assertEquals(length, NTSocketMsg.getPackageLength(m.getPackage()));
		// Decoding the built package gives back the text as the default charset decodes its bytes.
		assertTrue(new NTSocketMsg(m.getPackage()).toString().endsWith("content:" + new String(text.getBytes())));
		assertEquals(length, new NTUDPMsg(7, 8, 9, text).getPackage().length);
	}

	@Test
	public void delayDeviationKeepsFractions() {
		// Index 3 holds the population standard deviation. For [1,2] the mean is 1.5 and each
		// deviation is 0.5, so the result is 0.5. For [1,2,3] the squared deviations sum to 2, so
		// the result is sqrt(2/3), about 0.816, which integer division would lose.
		assertEquals(0.5f, NTProbeUtils.processDelays(Arrays.asList(1, 2))[3], 1e-6f);
		assertEquals((float) Math.sqrt(2 / 3.0), NTProbeUtils.processDelays(Arrays.asList(1, 2, 3))[3], 1e-6f);
	}

	@Test
	public void udpTaskLosesNothing() throws Exception {
		List<NTUDPReportData> resp = udp(8232).getResp();
		assertEquals(2, resp.size());
		for (Object r : resp) {
			assertEquals((String) get(r, "errorDescription"), 0, get(r, "testResult"));
			assertEquals(20, get(r, "sendPackage"));
			assertEquals(0, get(r, "lostPackage"));
			assertEquals(0f, get(r, "avgLoss"));
			float min = (Float) get(r, "minDelay"), max = (Float) get(r, "maxDelay");
			assertTrue(0 <= min && min <= (Float) get(r, "avgDelay") && max < 1000);
		}
	}

	@Test
	public void udpRunReleasesSocketAndListener() throws Exception {
		// Binding and closing an ephemeral port yields a port where nothing is expected to listen.
		DatagramSocket unused = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		unused.close();
		// one run gets every ack, the other none
		NTUDPProbe probe = new NTUDPProbe();
		// One probe object runs twice, first against the answering port 8232 and then against the
		// closed one.
		for (int port : new int[] { 8232, unused.getLocalPort() }) {
			NTUDPTask t = task(new NTUDPTask(), NTRouteActionsTest.l("127.0.0.1"), "packageNumber", 5, "packageSize", 100,
					"sendInternal", 20, "timeout", 1, "testTime", 0, "port", port);
			probe.runTest(t, "127.0.0.1");
			// In both cases the listener thread must be finished and its socket closed once
			// `runTest` returns.
			Thread listener = (Thread) get(probe, "listener");
			assertFalse(listener.isAlive());
			assertTrue(((DatagramSocket) get(listener, "datasocket")).isClosed());
		}
	}

	@Test(timeout = 120000)
	public void throughputTaskMeasuresBandwidth() throws Exception {
		// No extra fields are set, so the throughput task runs on its bean defaults.
		NTThroughputAction a = new NTThroughputAction(task(new NTThroughputTask(), NTRouteActionsTest.l("127.0.0.1")), new ClientInfoFromServer());
		a.proceed();
		Object r = a.getResp().get(0);
		assertEquals(0, get(r, "testResult"));
		assertEquals("127.0.0.1", get(r, "targetPeerIp"));
		assertTrue((Integer) get(r, "maxBandwith") > 0);
		assertTrue((Float) get(r, "avgDelay") >= 0 && (Float) get(r, "maxDelay") < 1000);
	}

	@Test
	public void targetWhereNothingListens() throws Exception {
		// The port is freed at once, so both TCP and UDP aim at a port with no listener.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		List<NTTCPReportData> tcp = tcp(port).getResp();
		assertEquals(2, tcp.size());
		for (Object r : tcp) {
			assertEquals(1, get(r, "testResult"));
			// Each TCP report carries result 1 and this fixed connection-failure message.
			assertEquals("连接服务器失败", get(r, "errorDescription"));
		}
		List<NTUDPReportData> udp = udp(port).getResp();
		assertEquals(2, udp.size());
		for (Object r : udp) {
			// UDP reports a different code than TCP: result 2, with all 20 packages counted as
			// lost.
			assertEquals(2, get(r, "testResult"));
			assertEquals(20, get(r, "lostPackage"));
		}
	}
}

package com.pt.client.task.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hongganju.communication.data.peerTask.CDNNetTestTask;
import com.hongganju.communication.data.peerTask.DNSTestTask;
import com.hongganju.communication.data.peerTask.LinkTestTask;
import com.hongganju.communication.data.peerTask.NetTestTask;
import com.pt.client.conf.ErrorCodeDef;
import com.pt.stub.TaskServerStub;

/** DNS, Link, Net and CDNNet tasks: dig against dnsmasq on 127.0.0.1 (a local record), ping, traceroute, port check. */
public class NetTaskActionTest {
	static Process dns;
	/**
	 * The listening socket makes the port check in each task return "1".
	 */
	static ServerSocket open;

	@BeforeClass
	public static void startDns() throws Exception {
		dns = new ProcessBuilder("dnsmasq", "-k", "--conf-file=/dev/null", "--listen-address=127.0.0.1", "--bind-interfaces",
				"--port=53", "--no-resolv", "--no-hosts", "--user=root", "--host-record=probe.test,127.0.0.1",
				"--cname=www.probe.test,probe.test", "--address=/#/127.0.0.1").inheritIO().start();
		open = new ServerSocket(0);
		// This pause gives dnsmasq time to bind before the first dig.
		Thread.sleep(500);
	}

	@AfterClass
	public static void stopDns() throws Exception {
		dns.destroy();
		open.close();
	}

	static <T> T task(String cls, String dns, String traceOption) throws Exception {
		// All tasks share one property set; only the class, DNS server and traceroute option vary.
		// The cast is unchecked and fails at the caller's use if the class does not match.
		return (T) TaskServerStub.loadTasks("[{\"class\":\"" + cls + "\",\"type\":\"x\",\"properties\":{\"URL\":\"http://www.probe.test/\","
				+ "\"nslookupDns\":\"" + dns + "\",\"nslookupOption\":\"2\",\"nslookupDomain\":\"probe.test\",\"pingOption\":\"2\","
				+ "\"pingIp\":\"127.0.0.1\",\"traceRouteOption\":\"" + traceOption + "\",\"tracerouteIp\":\"127.0.0.1\",\"portIp\":\"127.0.0.1\","
				+ "\"port\":\"" + open.getLocalPort() + "\"}}]").get(0).getTask();
	}

	static Map<String, Object> fields(Object report) throws Exception {
		return (Map<String, Object>) TaskServerStub.toJson(report);
	}

	static void checkAll(Map<String, Object> r) {
		assertEquals(r.toString(), "1", r.get("pingResult"));
		assertEquals("1", r.get("nslookupResult"));
		assertEquals("1", r.get("port"));
		assertTrue(r.toString(), ((String) r.get("nslookup")).contains("127.0.0.1"));
		assertTrue(((String) r.get("traceroute")).contains("127.0.0.1"));
		assertEquals("www.probe.test", ((String) r.get("URL")).substring(7, 21));
		assertTrue(((String) r.get("cname")).contains("probe.test"));
	}

	@Test
	public void dnsLinkNetTasks() throws Exception {
		DnsTestTaskAction d = new DnsTestTaskAction(task("DNSTestTask", "127.0.0.1", "2"));
		d.proceed();
		checkAll(fields(d.getResp()));
		assertEquals("127.0.0.1", fields(d.getResp()).get("DNS_IP"));
		// Among the task reports, only the link test's report is asked for an error code here.
		assertEquals(ErrorCodeDef.OK, d.getResp().getErrorCode());

		LinkTestTaskAction l = new LinkTestTaskAction(task("LinkTestTask", "127.0.0.1", "2"));
		l.proceed();
		checkAll(fields(l.getResp()));
		assertEquals(ErrorCodeDef.OK, l.getResp().getErrorCode());

		NetWorkTaskAction n = new NetWorkTaskAction((NetTestTask) task("NetTestTask", "127.0.0.1", "2"));
		n.proceed();
		checkAll(fields(n.getResp()));
		assertTrue(Float.valueOf((String) fields(n.getResp()).get("dnsTime")) >= 0);
	}

	@Test
	public void cdnNetTask() throws Exception {
		CDNNetWorkTaskAction c = new CDNNetWorkTaskAction((CDNNetTestTask) task("CDNNetTestTask", "127.0.0.1", "2"));
		c.proceed();
		checkAll(fields(c.getResp()));
		assertEquals("127.0.0.1", fields(c.getResp()).get("DNS_IP"));
	}

	@Test
	public void deadDnsServerMakesLinkTaskAnErrorAndClosedPortIsReported() throws Exception {
		// Closing the socket makes the port check report "0".
		open.close();
		LinkTestTaskAction l = new LinkTestTaskAction(task("LinkTestTask", "127.0.0.2", "0"));
		l.proceed();
		assertEquals("0", l.getResp().getNslookupResult());
		assertEquals("0", fields(l.getResp()).get("port"));
		assertEquals(ErrorCodeDef.UNKNOWN_ERROR, l.getResp().getErrorCode());
		// A new socket is opened because JUnit does not fix test order and the other tests need an
		// open port.
		open = new ServerSocket(0);
	}

	/** dig asks a dead server and traceroute reaches 127.0.0.1: each keeps its own result, and the link test fails. */
	@Test
	public void tracerouteHasItsOwnResult() throws Exception {
		LinkTestTaskAction l = new LinkTestTaskAction(task("LinkTestTask", "127.0.0.2", "2"));
		l.proceed();
		assertEquals(ErrorCodeDef.UNKNOWN_ERROR, l.getResp().getErrorCode());
		NetWorkTaskAction n = new NetWorkTaskAction((NetTestTask) task("NetTestTask", "127.0.0.2", "2"));
		n.proceed();
		CDNNetWorkTaskAction c = new CDNNetWorkTaskAction((CDNNetTestTask) task("CDNNetTestTask", "127.0.0.2", "2"));
		c.proceed();
		// For all three task types, dig failing must not drag the traceroute result down with it.
		for (Object r : new Object[] { l.getResp(), n.getResp(), c.getResp() }) {
			assertEquals("0", fields(r).get("nslookupResult"));
			assertEquals("1", fields(r).get("tracerouteResult"));
		}
	}
}

/*
 * Exercises the single URL, CDN single URL, page, CDN page, transaction and FLV actions against an
 * HTTP server in this JVM. The page links four resources, and the server serves a fixed map of
 * paths, delaying `/slow`. The `set` and `f` helpers from the route tests build the task beans and
 * read the report fields. Some tests call the shared `ActionUtil` and `CDNActionUtil` fill and
 * statistics methods directly on hand-made reports, to check DNS and traceroute results, domain
 * averages, and rtmp host handling.
 */
package com.pt.client.task.action;

import static com.pt.client.task.action.NTRouteActionsTest.f;
import static com.pt.client.task.action.NTRouteActionsTest.set;
import static org.junit.Assert.*;

import com.hongganju.communication.data.peerTask.CDNPageTestTask;
import com.hongganju.communication.data.peerTask.CDNSingleURLTestTask;
import com.hongganju.communication.data.peerTask.FlvTestTask;
import com.hongganju.communication.data.peerTask.PageTestTask;
import com.hongganju.communication.data.peerTask.SingleURLTestTask;
import com.hongganju.communication.data.peerTask.TransactionTestTask;
import com.hongganju.communication.data.reportData.CDNPageReportData;
import com.hongganju.communication.data.reportData.CDNSingleURLReportData;
import com.hongganju.communication.data.reportData.DomainStat;
import com.hongganju.communication.data.reportData.FlvReportData;
import com.hongganju.communication.data.reportData.PageItem;
import com.hongganju.communication.data.reportData.PageReportData;
import com.pt.client.conf.ErrorCodeDef;
import com.pt.http.HostSetting;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SingleURL, CDNSingleURL, Page and CDNPage tasks through their actions against a page served here
 * on 127.0.0.1 (a script, a style sheet, an image, a frame), and the errors they report.
 */
public class WebDownloadTaskTest {
	/**
	 * The page links four resources: a script, a style sheet, an image and a frame. `checkPage`
	 * expects all of them as items.
	 */
	static final String PAGE = "<html><head><script src='a.js'></script><link rel='stylesheet' href='a.css'>"
			+ "</head><body>hello<img src='a.png'><iframe src='f.html'></iframe></body></html>";
	static final Map<String, String> FILES = Map.of("/", PAGE, "/a.js", "var x=1;", "/a.css", "p{}", "/a.png",
			"png", "/f.html", "<p>frame</p>");
	static HttpServer server;
	static String base;

	@BeforeClass
	public static void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets the 3 s `/slow` request run without holding up other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			try {
				// The 3 s delay exceeds the 1 s `overTime` in the timeout test.
				Thread.sleep(p.equals("/slow") ? 3000 : 0);
			} catch (InterruptedException e) {
			}
			// Paths not in the map, `/slow` included, get an empty body.
			byte[] b = FILES.getOrDefault(p, "").getBytes();
			ex.getResponseHeaders().set("Content-Type", p.endsWith(".js") ? "application/javascript"
					: p.endsWith(".css") ? "text/css" : p.endsWith(".png") ? "image/png" : "text/html");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		// The trailing slash lets `checkPage` build each item URL as `base` plus the path without
		// its leading slash.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void singleUrl() throws Exception {
		// The `trueTXT` check passes because the page contains "hello". With `ifInstant` set and
		// an interval of 1, instant speed is sampled.
		SingleUrlTaskAction a = new SingleUrlTaskAction(set(new SingleURLTestTask(), "URL", base, "overTime", "10",
				"trueTXT", "hello", "ifInstant", "true", "interval", "1"));
		a.start();
		assertEquals(ErrorCodeDef.OK, a.getResp().getErrorCode());
		assertEquals("200", f(a.getResp(), "httpCode"));
		// The page is ASCII, so its character count equals its byte count.
		assertEquals(PAGE.length() + "", f(a.getResp(), "contentBytes"));
		// The network byte count is expected to exceed the body length.
		assertTrue(Long.valueOf((String) f(a.getResp(), "networdBytes")) > PAGE.length());
		// The speed must be a single number followed by a comma, which is one sample.
		assertTrue((String) f(a.getResp(), "instantSpeed"), ((String) f(a.getResp(), "instantSpeed")).matches("\\d+,"));
	}

	@Test
	public void cdnSingleUrlFailsFalseTextCheck() throws Exception {
		CDNSingleUrlTaskAction a = new CDNSingleUrlTaskAction(set(new CDNSingleURLTestTask(), "URL", base,
				"overTime", "10", "falseTXT", "hello"));
		a.start();
		assertEquals(ErrorCodeDef.FALSE_TXT_ERROR, a.getResp().getErrorCode());
		assertEquals("200", f(a.getResp(), "httpCode"));
	}

	@Test
	public void page() throws Exception {
		PageTaskAction a = new PageTaskAction(set(new PageTestTask(), "URL", base, "overTime", "30", "trueTXT", "hello"));
		a.start();
		checkPage(a.getResp().getErrorCode(), f(a.getResp(), "items"), f(a.getResp(), "pageObjectNum"));
		assertEquals(1, ((List<?>) f(a.getResp(), "domainStats")).size());
	}

	/** Two items of one host, each with quarter-second timings: the host's averages keep them. */
	@Test
	public void domainStatsKeepSubSecondTimes() throws Exception {
		List<PageItem> items = new ArrayList<PageItem>();
		for (String u : new String[] { base, base + "a.js" })
			items.add(set(new PageItem(), "URL", u, "errorCode", ErrorCodeDef.OK, "starttime", "1", "DNSTime", "0.25",
					"connectionTime", "0.25", "SSLTime", "0.25", "redirectTime", "0.25", "requestTime", "0.25",
					"firstByteTime", "0.25", "closeConnectionTime", "0.25", "otherBytesTime", "0.25",
					"contentBytes", "1000", "networdBytes", "1000", "totalDownLoadTime", "0.5"));
		PageReportData d = set(new PageReportData(), "items", items);
		// The statistics are computed straight from hand-made items, without any download.
		ActionUtil.calPageReportStats(d);
		DomainStat st = ((List<DomainStat>) f(d, "domainStats")).get(0);
		assertEquals("2", f(st, "domainObjectNum"));
		for (String t : new String[] { "DNSTime", "connectionTime", "SSLTime", "redirectTime", "requestTime",
				"firstByteTime", "closeConnectionTime", "otherBytesTime" })
			assertEquals(t, "0.25", f(st, t));
		// Both items took 0.5 s, so their average is 0.5.
		assertEquals("0.5", f(st, "avgDomainResponseTime"));
		// 1000 bytes over 0.5 s is 2000.0 per second for each item, and so for their average.
		assertEquals("2000.0", f(st, "avgDownloadSpeed"));
	}

	@Test
	public void cdnPage() throws Exception {
		CDNPageTaskAction a = new CDNPageTaskAction(set(new CDNPageTestTask(), "URL", base, "overTime", "30"));
		a.start();
		checkPage(a.getResp().getErrorCode(), f(a.getResp(), "items"), f(a.getResp(), "pageObjectNum"));
	}

	/** dig asks a dead server and traceroute reaches 127.0.0.1: each keeps its own result. */
	@Test
	public void tracerouteHasItsOwnResult() throws Exception {
		Object[] opts = { "URL", base, "overTime", "10", "nslookupOption", "2", "nslookupDomain", "probe.test",
				"nslookupDns", "127.0.0.2", "traceRouteOption", "2" };
		SingleUrlTaskAction a = new SingleUrlTaskAction(set(new SingleURLTestTask(), opts));
		a.start();
		// Only the first report comes from an action. The other three start with an OK error code
		// and are filled directly below.
		Object[] rs = { a.getResp(), set(new PageReportData(), "errorCode", ErrorCodeDef.OK),
				set(new CDNSingleURLReportData(), "errorCode", ErrorCodeDef.OK), set(new CDNPageReportData(), "errorCode", ErrorCodeDef.OK) };
		ActionUtil.fillDataUrlTest(set(new PageTestTask(), opts), (PageReportData) rs[1]);
		CDNActionUtil.fillDataUrlTest(set(new CDNSingleURLTestTask(), opts), (CDNSingleURLReportData) rs[2]);
		CDNActionUtil.fillDataUrlTest(set(new CDNPageTestTask(), opts), (CDNPageReportData) rs[3]);
		for (Object r : rs) {
			assertEquals(r.getClass().getSimpleName(), "0", f(r, "nslookupResult"));
			assertEquals("1", f(r, "tracerouteResult"));
		}
		FlvReportData fr = set(new FlvReportData(), "errorCode", ErrorCodeDef.OK);
		// The FLV task sets no nslookup options, so its nslookup result stays null while
		// traceroute still reports 1.
		ActionUtil.fillDataUrlTest(set(new FlvTestTask(), "URL", base, "traceRouteOption", "2"), fr);
		assertNull(f(fr, "nslookupResult"));
		assertEquals("1", f(fr, "tracerouteResult"));
	}

	/** The scheme of an rtmp stream is swapped for parsing only: a host with "rtmp" in it stays itself. */
	@Test
	public void rtmpStreamKeepsItsHost() throws Exception {
		// The host mapping sends rtmp.probe.test to 127.0.0.9. It is cleared before the
		// assertions, so later tests do not see it.
		HostSetting.add("rtmp.probe.test", "127.0.0.9");
		FlvReportData r = set(new FlvReportData(), "errorCode", ErrorCodeDef.OK);
		assertTrue(ActionUtil.fillDataUrlTest(set(new FlvTestTask(), "URL", "rtmp://rtmp.probe.test/rtmp/live"), r));
		HostSetting.clear();
		assertEquals("127.0.0.9", f(r, "POPIP"));
		// The report keeps the rtmp URL as given, with its scheme.
		assertEquals("rtmp://rtmp.probe.test/rtmp/live", f(r, "URL"));
	}

	/** Off Windows no browser runs the transaction script: the report says so instead of availability 1. */
	@Test
	public void transactionWithoutIE() throws Exception {
		TransactionTaskAction a = new TransactionTaskAction(set(new TransactionTestTask(), "URL", base, "overTime", "30"));
		a.start();
		assertEquals(ErrorCodeDef.TRANSACTION_EXEC_ERROR, a.getResp().getErrorCode());
		// Availability stays "0" when the script cannot run.
		assertEquals("0", f(a.getResp(), "transactionAvailability"));
	}

	static void checkPage(String code, Object items, Object objects) {
		assertEquals(ErrorCodeDef.OK, code);
		Set<String> urls = new HashSet<String>();
		for (PageItem i : (List<PageItem>) items)
			urls.add(i.getURL());
		for (String u : FILES.keySet())
			assertTrue(urls.toString(), urls.contains(base + u.substring(1)));
		// The page itself must be the first item.
		assertEquals(base, ((List<PageItem>) items).get(0).getURL());
		// The count is "4" because it covers the four linked resources, not the page.
		assertEquals("4", objects);
	}

	@Test
	public void timeoutAndRefusedConnection() throws Exception {
		// A 1 s limit against the 3 s `/slow` delay gives TIME_OUT.
		SingleUrlTaskAction a = new SingleUrlTaskAction(set(new SingleURLTestTask(), "URL", base + "slow", "overTime", "1"));
		a.start();
		assertEquals(ErrorCodeDef.TIME_OUT, a.getResp().getErrorCode());
		// Closing the socket right away leaves a port that refuses connections.
		ServerSocket s = new ServerSocket(0);
		s.close();
		a = new SingleUrlTaskAction(set(new SingleURLTestTask(), "URL", "http://127.0.0.1:" + s.getLocalPort() + "/",
				"overTime", "10"));
		a.start();
		assertEquals(ErrorCodeDef.DOWNLOAD_ERROR_SINGLE_URL_DATA, a.getResp().getErrorCode());
		assertTrue(((String) f(a.getResp(), "errorDescription")).contains("Connection refused"));
	}
}

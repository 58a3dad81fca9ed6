package com.pt.client.task.action;

import static com.pt.client.task.action.NTRouteActionsTest.f;
import static com.pt.client.task.action.NTRouteActionsTest.set;
import static org.junit.Assert.*;

import com.hongganju.communication.data.peerTask.CDNPageTestTask;
import com.hongganju.communication.data.peerTask.CDNSingleURLTestTask;
import com.hongganju.communication.data.peerTask.PageTestTask;
import com.hongganju.communication.data.peerTask.SingleURLTestTask;
import com.hongganju.communication.data.reportData.PageItem;
import com.pt.client.conf.ErrorCodeDef;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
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
	static final String PAGE = "<html><head><script src='a.js'></script><link rel='stylesheet' href='a.css'>"
			+ "</head><body>hello<img src='a.png'><iframe src='f.html'></iframe></body></html>";
	static final Map<String, String> FILES = Map.of("/", PAGE, "/a.js", "var x=1;", "/a.css", "p{}", "/a.png",
			"png", "/f.html", "<p>frame</p>");
	static HttpServer server;
	static String base;

	@BeforeClass
	public static void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			try {
				Thread.sleep(p.equals("/slow") ? 3000 : 0);
			} catch (InterruptedException e) {
			}
			byte[] b = FILES.getOrDefault(p, "").getBytes();
			ex.getResponseHeaders().set("Content-Type", p.endsWith(".js") ? "application/javascript"
					: p.endsWith(".css") ? "text/css" : p.endsWith(".png") ? "image/png" : "text/html");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void singleUrl() throws Exception {
		SingleUrlTaskAction a = new SingleUrlTaskAction(set(new SingleURLTestTask(), "URL", base, "overTime", "10",
				"trueTXT", "hello", "ifInstant", "true", "interval", "1"));
		a.start();
		assertEquals(ErrorCodeDef.OK, a.getResp().getErrorCode());
		assertEquals("200", f(a.getResp(), "httpCode"));
		assertEquals(PAGE.length() + "", f(a.getResp(), "contentBytes"));
		assertTrue(Long.valueOf((String) f(a.getResp(), "networdBytes")) > PAGE.length());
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

	@Test
	public void cdnPage() throws Exception {
		CDNPageTaskAction a = new CDNPageTaskAction(set(new CDNPageTestTask(), "URL", base, "overTime", "30"));
		a.start();
		checkPage(a.getResp().getErrorCode(), f(a.getResp(), "items"), f(a.getResp(), "pageObjectNum"));
	}

	static void checkPage(String code, Object items, Object objects) {
		assertEquals(ErrorCodeDef.OK, code);
		Set<String> urls = new HashSet<String>();
		for (PageItem i : (List<PageItem>) items)
			urls.add(i.getURL());
		for (String u : FILES.keySet())
			assertTrue(urls.toString(), urls.contains(base + u.substring(1)));
		assertEquals(base, ((List<PageItem>) items).get(0).getURL());
		assertEquals("4", objects);
	}

	@Test
	public void timeoutAndRefusedConnection() throws Exception {
		SingleUrlTaskAction a = new SingleUrlTaskAction(set(new SingleURLTestTask(), "URL", base + "slow", "overTime", "1"));
		a.start();
		assertEquals(ErrorCodeDef.TIME_OUT, a.getResp().getErrorCode());
		ServerSocket s = new ServerSocket(0);
		s.close();
		a = new SingleUrlTaskAction(set(new SingleURLTestTask(), "URL", "http://127.0.0.1:" + s.getLocalPort() + "/",
				"overTime", "10"));
		a.start();
		assertEquals(ErrorCodeDef.DOWNLOAD_ERROR_SINGLE_URL_DATA, a.getResp().getErrorCode());
		assertTrue(((String) f(a.getResp(), "errorDescription")).contains("Connection refused"));
	}
}

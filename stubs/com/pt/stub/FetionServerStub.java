package com.pt.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the Fetion web service (http://f.10086.cn/im5/..., discontinued) that
 * com.pt.nt.probe.fetion.FetionHttp uses. It listens on 127.0.0.1 (port 80 like the service; the
 * run's hosts file points f.10086.cn here) and keeps its own accounts (mobile number, password,
 * contacts). Pages: login/loginHtml5.action (GET: the form with its t key and a session cookie;
 * POST m, pass: loginStatus or a tip), index/loadOnlineFirends.action, index/loadGroupContactsAjax.action
 * (one group holding the account's contacts), index/contactlistView.action?idContactList=,
 * chat/sendNewMsg.action (POST touserid, msg) and index/logoutsubmit.action.
 * Run: java -cp ... com.pt.stub.FetionServerStub [--port 80] mobile:password:contact,contact ...
 */
public class FetionServerStub {

	private final int port;
	/** mobile -> password; the position in the map is the account's idContact - 1 */
	private final Map<String, String> passwords = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> contacts = new HashMap<String, List<String>>();
	private final Map<String, List<String>> received = new ConcurrentHashMap<String, List<String>>();
	/** session cookie -> { t, mobile once logged in } */
	private final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();
	private HttpServer server;

	public FetionServerStub(int port) {
		this.port = port;
	}

	public synchronized void addAccount(String mobile, String password, String... contactList) {
		passwords.put(mobile, password);
		contacts.put(mobile, List.of(contactList));
	}

	/** the messages sent to this account */
	public List<String> received(String mobile) {
		return received.getOrDefault(mobile, new ArrayList<String>());
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/im5/", this::page);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized int id(String mobile) {
		return new ArrayList<String>(passwords.keySet()).indexOf(mobile) + 1;
	}

	private boolean online(String mobile) {
		for (String[] s : sessions.values())
			if (mobile.equals(s[1]))
				return true;
		return false;
	}

	private String contactsJson(String mobile, boolean onlineOnly) {
		StringBuilder sb = new StringBuilder();
		for (String c : contacts.get(mobile))
			if (passwords.containsKey(c) && (!onlineOnly || online(c)))
				sb.append(sb.length() > 0 ? "," : "").append("{\"idContact\":").append(id(c)).append(",\"mobileNo\":\"").append(c)
						.append("\",\"presenceBasic\":\"").append(online(c) ? "online" : "offline").append("\"}");
		return "{\"contacts\":[" + sb + "]}";
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null)
			for (String kv : s.split("&")) {
				String[] p = kv.split("=", 2);
				m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
			}
		return m;
	}

	private void page(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		Map<String, String> body = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		String[] session = cookie == null ? null : sessions.get(cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1"));
		int code = 200;
		String reply;
		if (path.equals("/im5/login/loginHtml5.action") && ex.getRequestMethod().equals("GET")) {
			String id = UUID.randomUUID().toString(), t = Long.toString(System.nanoTime());
			sessions.put(id, new String[] { t, null });
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/im5");
			reply = "<html><body><form method=\"post\" action=\"loginHtml5.action?t=" + t + "\">"
					+ "<input name=\"m\"/><input name=\"pass\" type=\"password\"/></form></body></html>";
		} else if (path.equals("/im5/login/loginHtml5.action")) {
			String m = body.get("m");
			if (session == null || !session[0].equals(query.get("t"))) {
				code = 403;
				reply = "{\"tip\":\"session expired\"}";
			} else if (m == null || !passwords.containsKey(m) || !passwords.get(m).equals(body.get("pass"))) {
				reply = "{\"tip\":\"wrong mobile number or password\"}";
			} else {
				session[1] = m;
				reply = "{\"idUser\":" + id(m) + ",\"loginStatus\":\"200\"}";
			}
		} else if (session == null || session[1] == null) {
			code = 403;
			reply = "{\"tip\":\"not logged in\"}";
		} else if (path.equals("/im5/index/loadOnlineFirends.action")) {
			reply = contactsJson(session[1], true);
		} else if (path.equals("/im5/index/loadGroupContactsAjax.action")) {
			int on = 0;
			for (String c : contacts.get(session[1]))
				on += online(c) ? 1 : 0;
			reply = "{\"contacts\":[{\"idContactList\":1,\"contactListName\":\"friends\",\"contactTotal\":" + contacts.get(session[1]).size()
					+ ",\"onlineContactTotal\":" + on + "}]}";
		} else if (path.equals("/im5/index/contactlistView.action")) {
			reply = "1".equals(query.get("idContactList")) ? contactsJson(session[1], false) : "{\"contacts\":[]}";
		} else if (path.equals("/im5/chat/sendNewMsg.action")) {
			String to = null;
			for (String c : contacts.get(session[1]))
				if (Integer.toString(id(c)).equals(body.get("touserid")) && passwords.containsKey(c))
					to = c;
			if (to == null) {
				code = 404;
				reply = "{\"sendCode\":\"404\",\"info\":\"unknown receiver " + body.get("touserid") + "\"}";
			} else {
				received.computeIfAbsent(to, k -> new CopyOnWriteArrayList<String>()).add(body.get("msg"));
				System.out.println("Fetion: " + session[1] + " sent to " + to + ": " + body.get("msg"));
				reply = "{\"sendCode\":\"200\",\"info\":\"sent to " + to + "\"}";
			}
		} else if (path.equals("/im5/index/logoutsubmit.action")) {
			session[1] = null;
			reply = "{\"tip\":\"logged out\"}";
		} else {
			code = 404;
			reply = "{\"tip\":\"no such page\"}";
		}
		byte[] b = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", reply.startsWith("<") ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = 80, i = 0;
		if (args.length > 1 && args[0].equals("--port")) {
			port = Integer.parseInt(args[1]);
			i = 2;
		}
		FetionServerStub server = new FetionServerStub(port);
		for (; i < args.length; i++) {
			String[] a = args[i].split(":", 3);
			server.addAccount(a[0], a[1], a.length > 2 && !a[2].isEmpty() ? a[2].split(",") : new String[0]);
		}
		server.start();
		System.out.println("Fetion stand-in on 127.0.0.1:" + port);
	}
}

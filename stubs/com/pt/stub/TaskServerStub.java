package com.pt.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.codec.digest.DigestUtils;

import com.hongganju.communication.data.Ack;
import com.hongganju.communication.data.KeepAliveReq;
import com.hongganju.communication.data.RecvCommand;
import com.hongganju.communication.data.RegistReq;
import com.hongganju.communication.data.RegistRes;
import com.hongganju.communication.data.UpdateMsg;
import com.hongganju.communication.data.peerTask.BaseTestTask;
import com.hongganju.communication.data.peerTask.PeerNewTask;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Plain stand-in for the task server, which commands the probe machines; it is not a rebuild of it.
 * Listens on 127.0.0.1 and speaks PeerTransporter's wire format: a POST carries one Java-serialized
 * object and the reply is one. It dispatches on the object, so any path (reg, ask, send, status URL)
 * works: RegistReq gets RET_OK with area, ISP and peer IP; the first KeepAliveReq gets the tasks of
 * the JSON file (type 2), one later one the update (type 3) if a zip was given, the others Ack "00"
 * (with the base task if a base URL was given); a report gets Ack "10" and is printed as
 * "SimpleName {json}" on stdout; Object[] {"slow"|"restore", peerId[, seconds]} gets Ack "10" and is
 * printed as "status [json]".
 * GET /update.zip serves the update zip.
 * Options: --port 8080 --tasks FILE.json --area 110000 --isp 1 --ip 127.0.0.2 --update FILE.zip
 *          --update-md5 HEX (announced instead of the zip's MD5, to try a wrong one)
 *          --base-url URL --base-freq 1 (minutes) --base-overtime 5 (seconds)
 * Task file: [{"class":"NTPingTask","type":"NT01","properties":{"packageNumber":4,...}}, ...]
 */
public class TaskServerStub {
	private static final String[] TASK_PACKAGES = { "", "com.hongganju.communication.data.peerTask.",
			"com.hongganju.communication.data.peerTask.nt.", "com.hongganju.communication.data.peerTask.iptv." };
	private final Map<String, String> opt = new HashMap<String, String>();
	private final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());
	private final List<Object[]> statusMessages = Collections.synchronizedList(new ArrayList<Object[]>());
	private final List<RegistReq> registrations = Collections.synchronizedList(new ArrayList<RegistReq>());
	private ArrayList<PeerNewTask> tasks;
	private boolean updateSent;
	private String nextAck;
	private HttpServer server;

	public static void main(String[] args) throws Exception {
		TaskServerStub s = start(args);
		System.err.println("TaskServerStub listening on 127.0.0.1:" + s.getPort());
	}

	/** Starts with the command-line options; --port 0 picks a free port. */
	public static TaskServerStub start(String... args) throws Exception {
		TaskServerStub s = new TaskServerStub();
		for (int i = 0; i + 1 < args.length; i += 2)
			s.opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
		if (s.opt.containsKey("tasks"))
			s.tasks = loadTasks(new String(Files.readAllBytes(new File(s.opt.get("tasks")).toPath()), "UTF-8"));
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(s.opt("port", "8080"))), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int getPort() { return server.getAddress().getPort(); }
	public void stop() { server.stop(0); }
	/** Reports received, in order. */
	public List<Object> getResults() { return results; }
	/** Slow and restore messages received: {"slow", peerId} or {"restore", peerId, seconds}. */
	public List<Object[]> getStatusMessages() { return statusMessages; }
	public List<RegistReq> getRegistrations() { return registrations; }
	/** The next heartbeat or report is answered with an Ack of this code (e.g. "11") instead. */
	public synchronized void ackOnce(String code) { nextAck = code; }

	private String opt(String key, String def) {
		return opt.containsKey(key) ? opt.get(key) : def;
	}

	private void handle(HttpExchange ex) {
		try {
			byte[] out;
			if ("GET".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().equals("/update.zip")) {
				out = Files.readAllBytes(new File(opt.get("update")).toPath());
			} else {
				Object req = new ObjectInputStream(ex.getRequestBody()).readObject();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(answer(req));
				oos.close();
				out = bos.toByteArray();
			}
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			try { ex.sendResponseHeaders(500, -1); } catch (Exception e2) { }
		}
		ex.close();
	}

	private synchronized Object answer(Object req) throws Exception {
		if (req instanceof RegistReq) {
			registrations.add((RegistReq) req);
			return bean(new RegistRes(), "result", RegistRes.RET_OK, "areaID", opt("area", "110000"),
					"ispID", opt("isp", "1"), "peerIp", opt("ip", "127.0.0.2"), "baseTask", baseTask());
		}
		if (req instanceof KeepAliveReq) {
			if (nextAck == null && tasks != null) {
				ArrayList<PeerNewTask> t = tasks;
				tasks = null;
				return bean(new RecvCommand(), "type", 2, "command", t);
			}
			if (nextAck == null && opt.containsKey("update") && !updateSent) {
				updateSent = true;
				String url = "http://127.0.0.1:" + getPort() + "/update.zip";
				InputStream in = new FileInputStream(opt.get("update"));
				String md5 = opt.containsKey("update-md5") ? opt.get("update-md5") : DigestUtils.md5Hex(in);
				in.close();
				return bean(new RecvCommand(), "type", 3, "command", bean(new UpdateMsg(), "url", url, "MD5", md5));
			}
			return bean(new RecvCommand(), "type", 1, "command", ack("00"));
		}
		if (req instanceof Object[]) {
			statusMessages.add((Object[]) req);
			System.out.println("status " + JSONArray.fromObject(req).toString());
			return bean(new Ack(), "result", "10");
		}
		results.add(req);
		System.out.println(req.getClass().getSimpleName() + " " + JSONObject.fromObject(toJson(req)).toString());
		return ack("10");
	}

	private Ack ack(String code) throws Exception {
		if (nextAck != null) {
			code = nextAck;
			nextAck = null;
		}
		return bean(new Ack(), "result", code, "baseTask", "00".equals(code) ? baseTask() : null);
	}

	private BaseTestTask baseTask() throws Exception {
		if (!opt.containsKey("base-url"))
			return null;
		return bean(new BaseTestTask(), "URL", opt.get("base-url"), "executeFrequency", opt("base-freq", "1"),
				"baseTaskOvertime", opt("base-overtime", "5"), "baseTaskSessionId", "1");
	}

	/** Builds the PeerNewTask list of a task file (tests build their tasks with it too). */
	public static ArrayList<PeerNewTask> loadTasks(String json) throws Exception {
		ArrayList<PeerNewTask> list = new ArrayList<PeerNewTask>();
		String stamp = String.valueOf(System.currentTimeMillis());
		JsonConfig keepClassKey = new JsonConfig();
		keepClassKey.setIgnoreDefaultExcludes(true);
		for (Object o : JSONArray.fromObject(json, keepClassKey)) {
			JSONObject e = (JSONObject) o;
			Class<?> c = null;
			for (String p : TASK_PACKAGES) {
				try { c = Class.forName(p + e.getString("class")); break; } catch (ClassNotFoundException ce) { }
			}
			if (c == null)
				throw new ClassNotFoundException(e.getString("class"));
			Object task = c.getDeclaredConstructor().newInstance();
			JSONObject props = e.optJSONObject("properties");
			if (props != null)
				for (Object k : props.keySet())
					set(task, (String) k, props.get(k));
			list.add(bean(new PeerNewTask(), "type", e.getString("type"), "timestamp", stamp, "task", task));
		}
		return list;
	}

	/** Sets fields by name; the beans have no setters for what only the server fills in. */
	private static <T> T bean(T b, Object... nv) throws Exception {
		for (int i = 0; i < nv.length; i += 2)
			set(b, (String) nv[i], nv[i + 1]);
		return b;
	}

	private static void set(Object b, String name, Object v) throws Exception {
		for (Class<?> c = b.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equalsIgnoreCase(name) && !Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(b, convert(f.getType(), v));
					return;
				}
		throw new NoSuchFieldException(b.getClass().getSimpleName() + "." + name);
	}

	private static Object convert(Class<?> t, Object v) {
		if (v == null || v instanceof JSONNull)
			return null;
		String s = String.valueOf(v);
		if (t == String.class) return s;
		if (t == Integer.class || t == int.class) return Integer.valueOf(s);
		if (t == Long.class || t == long.class) return Long.valueOf(s);
		if (t == Float.class || t == float.class) return Float.valueOf(s);
		if (t == Boolean.class || t == boolean.class) return Boolean.valueOf(s);
		if (t == List.class && v instanceof JSONArray) return new ArrayList<Object>((JSONArray) v);
		return v;
	}

	/** Field-wise view of a bean (the report beans are mostly write-only), nulls left out. */
	public static Object toJson(Object o) throws Exception {
		if (o instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object e : (List<?>) o)
				l.add(toJson(e));
			return l;
		}
		if (o == null || !o.getClass().getName().startsWith("com.hongganju."))
			return o;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields()) {
				f.setAccessible(true);
				if (!Modifier.isStatic(f.getModifiers()) && f.get(o) != null)
					m.put(f.getName(), toJson(f.get(o)));
			}
		return m;
	}
}

package com.pt.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.jml.MsnMessenger;
import net.sf.jml.impl.MsnMessengerFactory;

/**
 * Stands in for the MSN Messenger service (messenger.hotmail.com:1863, shut down) that the net.sf.jml
 * replacement in stubs/ talks to. It listens on 127.0.0.1, keeps its own accounts and contact lists,
 * and speaks this line protocol (one session per TCP connection, switchboards share it):
 * <pre>
 * VER protocols...            -> VER MSNP11 | ERR
 * USR email password status   -> OK email | ERR (unknown account, wrong password)
 * SYN                         -> LST email status name ... END (the account's contacts)
 * XFR tag                     -> SBS tag sb (a new switchboard)
 * CAL sb email                -> RNG sb inviter to the invitee | ERR (not online)
 * ANS sb                      -> JOI sb email to everyone in it
 * MSG sb id text              -> MSG sb id from text to the others; their ACK sb id -> ACK sb id to the sender (NAK: nobody)
 * OUT                         -> BYE sb email to the others; presence goes as CHG email status to online contacts
 * </pre>
 * Run: java -Djdk.net.hosts.file=conf/hosts -cp ... com.pt.stub.MsnServerStub email:password:contact,contact ... [--online email:password]
 * (--online keeps that account logged in through the net.sf.jml replacement, so it can receive).
 */
public class MsnServerStub {

	private final int port;
	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private final Map<String, List<String>> contacts = new ConcurrentHashMap<String, List<String>>();
	private final Map<String, Session> online = new ConcurrentHashMap<String, Session>();
	private final Map<Integer, List<Session>> switchboards = new ConcurrentHashMap<Integer, List<Session>>();
	/** "sb id" -> sender and text of a message waiting for its receivers' ACK */
	private final Map<String, Object[]> unacked = new ConcurrentHashMap<String, Object[]>();
	private final Map<String, List<String>> delivered = new ConcurrentHashMap<String, List<String>>();
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private ServerSocket server;
	private Thread acceptor;
	private int lastSwitchboard = 0;

	public MsnServerStub(int port) {
		this.port = port;
	}

	public void addAccount(String email, String password, String... contactList) {
		passwords.put(email, password);
		contacts.put(email, Arrays.asList(contactList));
	}

	/** the texts whose arrival the account's session acknowledged */
	public List<String> delivered(String email) {
		return delivered.getOrDefault(email, new ArrayList<String>());
	}

	public void start() throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		acceptor = new Thread(() -> {
			try {
				while (true)
					new Session(server.accept()).start();
			} catch (IOException e) {
			}
		}, "msn-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws Exception {
		server.close();
		acceptor.join(5000);	// the port is free once accept has returned
		for (Session s : sessions)
			s.socket.close();
	}

	private String status(String email) {
		return online.containsKey(email) ? "ONLINE" : "OFFLINE";
	}

	private void presence(String email) {
		for (Map.Entry<String, List<String>> e : contacts.entrySet())
			if (e.getValue().contains(email) && online.containsKey(e.getKey()))
				online.get(e.getKey()).send("CHG " + email + " " + status(email));
	}

	private class Session extends Thread {
		final Socket socket;
		PrintWriter out;
		String email;

		Session(Socket socket) {
			this.socket = socket;
			setDaemon(true);
		}

		synchronized void send(String line) {
			out.print(line + "\r\n");
			out.flush();
		}

		public void run() {
			sessions.add(this);
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null && !line.equals("OUT"))
					command(line.split(" "));
			} catch (IOException e) {
			} finally {
				quit();
			}
		}

		private void command(String[] f) throws IOException {
			if (f[0].equals("VER")) {
				send(Arrays.asList(f).contains("MSNP11") ? "VER MSNP11" : "ERR protocol not supported");
			} else if (f[0].equals("USR")) {
				// The password comes URL-encoded in the USR line itself, unlike MSNP11, which
				// signs in through a Passport ticket (USR ... TWN). The stub's commands also carry
				// no transaction ID, which MSNP puts on its commands.
				String password = URLDecoder.decode(f[2], StandardCharsets.UTF_8);
				if (!passwords.containsKey(f[1]) || !passwords.get(f[1]).equals(password)) {
					send("ERR " + (passwords.containsKey(f[1]) ? "incorrect password" : "unknown account") + " for " + f[1]);
					socket.close();
					return;
				}
				email = f[1];
				if (f[3].equals("ONLINE"))
					online.put(email, this);
				send("OK " + email);
				presence(email);
			} else if (email == null) {
				send("ERR not logged in");
			} else if (f[0].equals("SYN")) {
				for (String c : contacts.get(email))
					send("LST " + c + " " + status(c) + " " + URLEncoder.encode(c.split("@")[0], StandardCharsets.UTF_8));
				send("END");
			} else if (f[0].equals("XFR")) {
				int sb;
				synchronized (switchboards) {
					sb = ++lastSwitchboard;
				}
				switchboards.put(sb, new CopyOnWriteArrayList<Session>(Arrays.asList(this)));
				send("SBS " + f[1] + " " + sb);
			} else if (f[0].equals("CAL")) {
				Session invitee = online.get(f[2]);
				if (invitee == null || !switchboards.containsKey(Integer.valueOf(f[1])))
					send("ERR " + f[2] + " is not online");
				else
					invitee.send("RNG " + f[1] + " " + email);
			} else if (f[0].equals("ANS")) {
				List<Session> in = switchboards.get(Integer.valueOf(f[1]));
				for (Session s : in) {
					s.send("JOI " + f[1] + " " + email);
					send("JOI " + f[1] + " " + s.email);
				}
				in.add(this);
			} else if (f[0].equals("MSG")) {
				int receivers = 0;
				for (Session s : switchboards.get(Integer.valueOf(f[1])))
					if (s != this)
						receivers++;
				if (receivers == 0) {
					send("NAK " + f[1] + " " + f[2]);
					return;
				}
				// The text comes URL-encoded on the command line itself, unlike MSNP, where a MSG
				// line gives a byte length and is followed by a MIME payload of that size.
				String text = URLDecoder.decode(f[3], StandardCharsets.UTF_8);
				unacked.put(f[1] + " " + f[2], new Object[] { this, text, receivers });
				for (Session s : switchboards.get(Integer.valueOf(f[1])))
					if (s != this)
						s.send("MSG " + f[1] + " " + f[2] + " " + email + " " + f[3]);
			} else if (f[0].equals("ACK")) {
				Object[] m = unacked.get(f[1] + " " + f[2]);
				if (m == null)
					return;
				delivered.computeIfAbsent(email, k -> new CopyOnWriteArrayList<String>()).add((String) m[1]);
				System.out.println("MSN: delivered to " + email + ": " + m[1]);
				synchronized (m) {
					m[2] = (Integer) m[2] - 1;
					if ((Integer) m[2] == 0) {
						unacked.remove(f[1] + " " + f[2]);
						((Session) m[0]).send("ACK " + f[1] + " " + f[2]);
					}
				}
			} else {
				send("ERR unknown command " + f[0]);
			}
		}

		private void quit() {
			sessions.remove(this);
			if (email != null && online.remove(email, this))
				presence(email);
			for (Map.Entry<Integer, List<Session>> sb : switchboards.entrySet())
				if (sb.getValue().remove(this))
					for (Session s : sb.getValue())
						s.send("BYE " + sb.getKey() + " " + email);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	public static void main(String[] args) throws Exception {
		MsnServerStub server = new MsnServerStub(1863);
		List<String> logins = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--online")) {
				logins.add(args[++i]);
				continue;
			}
			String[] a = args[i].split(":", 3);
			server.addAccount(a[0], a[1], a.length > 2 && !a[2].isEmpty() ? a[2].split(",") : new String[0]);
		}
		server.start();
		System.out.println("MSN stand-in on 127.0.0.1:1863");
		for (String login : logins) {
			String[] a = login.split(":", 2);
			MsnMessenger m = MsnMessengerFactory.createMsnMessenger(a[0], a[1]);
			m.login();
		}
		Thread.currentThread().join();
	}
}

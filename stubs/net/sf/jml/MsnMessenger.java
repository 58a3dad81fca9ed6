package net.sf.jml;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.jml.event.MsnAdapter;
import net.sf.jml.event.MsnContactListAdapter;
import net.sf.jml.event.MsnSwitchboardAdapter;

/**
 * Stands in for JML's MsnMessenger (net.sf.jml, the MSN Messenger library, served by no registry):
 * one account's session with messenger.hotmail.com:1863, here the stand-in server com.pt.stub.MsnServerStub
 * (the run's hosts file points the name at 127.0.0.1). login() is asynchronous like JML's: a reader
 * thread logs in, loads the contact list and then delivers the server's events to the listeners.
 */
public class MsnMessenger {

	private final Email email;
	private final String password;
	private final MsnOwner owner = new MsnOwner();
	private final MsnContactList contactList = new MsnContactList();
	private final List<MsnAdapter> listeners = new CopyOnWriteArrayList<MsnAdapter>();
	private final List<MsnContactListAdapter> contactListListeners = new CopyOnWriteArrayList<MsnContactListAdapter>();
	private final List<MsnSwitchboardAdapter> switchboardListeners = new CopyOnWriteArrayList<MsnSwitchboardAdapter>();
	private final Map<Integer, MsnSwitchboard> switchboards = new ConcurrentHashMap<Integer, MsnSwitchboard>();
	/** newSwitchboard tag -> attachment, until the server has started the switchboard */
	private final Map<Integer, Object> starting = new HashMap<Integer, Object>();
	private int lastTag = 0;
	private MsnProtocol[] protocols = MsnProtocol.values();
	private boolean logIncoming, logOutgoing;
	private volatile Socket socket;
	private volatile PrintWriter out;
	private volatile boolean closing;

	public MsnMessenger(Email email, String password) {
		this.email = email;
		this.password = password;
	}

	public void setSupportedProtocol(MsnProtocol[] protocols) {
		this.protocols = protocols;
	}

	public MsnOwner getOwner() {
		return owner;
	}

	public MsnContactList getContactList() {
		return contactList;
	}

	public void setLogIncoming(boolean log) {
		logIncoming = log;
	}

	public void setLogOutgoing(boolean log) {
		logOutgoing = log;
	}

	public void addListener(MsnAdapter listener) {
		listeners.add(listener);
	}

	public void addContactListListener(MsnContactListAdapter listener) {
		contactListListeners.add(listener);
	}

	public void addSwitchboardListener(MsnSwitchboardAdapter listener) {
		switchboardListeners.add(listener);
	}

	public void removeSwitchboardListener(MsnSwitchboardAdapter listener) {
		switchboardListeners.remove(listener);
	}

	public MsnSwitchboard[] getActiveSwitchboards() {
		return switchboards.values().toArray(new MsnSwitchboard[0]);
	}

	public void login() {
		closing = false;
		Thread t = new Thread(this::session, "msn-" + email);
		t.setDaemon(true);
		t.start();
	}

	public void logout() {
		closing = true;
		send("OUT");
		switchboards.clear();
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}

	/** asks the server for a switchboard; switchboardStarted brings it with this attachment */
	public void newSwitchboard(Object attachment) {
		int tag;
		synchronized (starting) {
			tag = ++lastTag;
			starting.put(tag, attachment);
		}
		// In this stub the XFR request and all later switchboard traffic (RNG, ANS, JOI, MSG)
		// share this one notification socket, unlike the MSN protocol that JML speaks, where the
		// server's reply to XFR SB, like an RNG invitation, names a separate switchboard server
		// that the client connects to on its own socket.
		send("XFR " + tag);
	}

	synchronized void send(String line) {
		if (out == null)
			return;
		if (logOutgoing)
			System.out.println(email + " >> " + line);
		out.print(line + "\r\n");
		out.flush();
	}

	private String read(BufferedReader in) throws IOException {
		String line = in.readLine();
		if (line == null)
			throw new EOFException("connection closed by " + socket.getInetAddress());
		if (logIncoming)
			System.out.println(email + " << " + line);
		return line;
	}

	/** a reply to a login step: an ERR line fails the login */
	private String reply(BufferedReader in) throws IOException {
		String line = read(in);
		if (line.startsWith("ERR "))
			throw new IOException(line.substring(4));
		return line;
	}

	private void session() {
		try {
			socket = new Socket("messenger.hotmail.com", 1863);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
			StringBuilder ver = new StringBuilder("VER");
			for (MsnProtocol p : protocols)
				ver.append(' ').append(p);
			send(ver.toString());
			reply(in);
			// This stub puts the password, URL-encoded, right on the USR line, unlike MSNP11 as
			// JML speaks it, which sends no password to the notification server but signs in with
			// a Passport ticket it gets over a separate SSL login.
			send("USR " + email + " " + URLEncoder.encode(password, StandardCharsets.UTF_8) + " " + owner.getInitStatus());
			reply(in);
			for (MsnAdapter l : listeners)
				l.loginCompleted(this);
			send("SYN");
			String line;
			while (!(line = reply(in)).equals("END")) {
				String[] f = line.split(" ", 4);	// LST email status name
				contactList.put(new MsnContact(Email.parseStr(f[1]), MsnUserStatus.valueOf(f[2]), URLDecoder.decode(f[3], StandardCharsets.UTF_8)));
			}
			for (MsnContactListAdapter l : contactListListeners)
				l.contactListInitCompleted(this);
			for (MsnAdapter l : listeners)
				l.contactListInitCompleted(this);
			while (true) {
				line = read(in);
				if (line.startsWith("ERR "))
					for (MsnAdapter l : listeners)
						l.exceptionCaught(this, new IOException(line.substring(4)));
				else
					event(line.split(" "));
			}
		} catch (IOException e) {
			if (!closing)
				for (MsnAdapter l : listeners)
					l.exceptionCaught(this, e);
		}
	}

	private void event(String[] f) {
		if (f[0].equals("CHG")) {	// CHG email status: a contact's presence changed
			MsnContact c = contactList.getContactByEmail(Email.parseStr(f[1]));
			if (c == null)
				return;
			c.status = MsnUserStatus.valueOf(f[2]);
			for (MsnContactListAdapter l : contactListListeners)
				l.contactStatusChanged(this, c);
			return;
		}
		if (f[0].equals("SBS") || f[0].equals("RNG")) {	// SBS tag sb: ours started; RNG sb inviter: we are invited
			int sb = Integer.parseInt(f[f[0].equals("SBS") ? 2 : 1]);
			Object attachment = null;
			if (f[0].equals("SBS"))
				synchronized (starting) {
					attachment = starting.remove(Integer.parseInt(f[1]));
				}
			else
				send("ANS " + sb);
			MsnSwitchboard sw = new MsnSwitchboard(this, sb, attachment);
			switchboards.put(sb, sw);
			for (MsnSwitchboardAdapter l : switchboardListeners)
				l.switchboardStarted(sw);
			return;
		}
		MsnSwitchboard sw = switchboards.get(Integer.parseInt(f[1]));
		if (sw == null)
			return;
		if (f[0].equals("JOI")) {	// JOI sb email
			Email e = Email.parseStr(f[2]);
			MsnContact c = contactList.getContactByEmail(e);
			if (c == null)
				c = new MsnContact(e, MsnUserStatus.ONLINE, f[2]);
			sw.contacts.add(c);
			for (MsnSwitchboardAdapter l : switchboardListeners)
				l.contactJoinSwitchboard(sw, c);
		} else if (f[0].equals("BYE")) {	// BYE sb email: left the switchboard
			for (MsnContact c : sw.contacts)
				if (c.getEmail().toString().equals(f[2]))
					sw.contacts.remove(c);
		} else if (f[0].equals("MSG")) {	// MSG sb id from text: acknowledge that it arrived
			send("ACK " + f[1] + " " + f[2]);
		} else if (f[0].equals("ACK")) {
			sw.answered(Integer.parseInt(f[2]), true);
		} else if (f[0].equals("NAK")) {	// NAK sb id: nobody got it
			for (MsnAdapter l : listeners)
				l.exceptionCaught(this, new IOException("message " + f[2] + " was not delivered"));
			sw.answered(Integer.parseInt(f[2]), false);
		}
	}
}

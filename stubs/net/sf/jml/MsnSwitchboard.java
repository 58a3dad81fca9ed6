package net.sf.jml;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.jml.message.MsnMessage;

/**
 * Stands in for JML's MsnSwitchboard (net.sf.jml, served by no registry): a chat session on the
 * stand-in server (com.pt.stub.MsnServerStub), joined by the contacts invited into it.
 */
public class MsnSwitchboard {

	private final MsnMessenger messenger;
	final int id;
	private final Object attachment;
	final List<MsnContact> contacts = new CopyOnWriteArrayList<MsnContact>();
	/** message id -> delivered (ACK) or not (NAK), as the server answered */
	private final Map<Integer, Boolean> answers = new HashMap<Integer, Boolean>();
	private int lastMessage = 0;

	MsnSwitchboard(MsnMessenger messenger, int id, Object attachment) {
		this.messenger = messenger;
		this.id = id;
		this.attachment = attachment;
	}

	public Object getAttachment() {
		return attachment;
	}

	public MsnMessenger getMessenger() {
		return messenger;
	}

	public boolean containContact(Email email) {
		for (MsnContact c : contacts)
			if (c.getEmail().equals(email))
				return true;
		return false;
	}

	public MsnContact[] getAllContacts() {
		return contacts.toArray(new MsnContact[0]);
	}

	public void inviteContact(Email email) {
		messenger.send("CAL " + id + " " + email);
	}

	/**
	 * Sends the message to everyone in the switchboard; with block, waits (at most 20 s) until the
	 * server says the receivers' sessions got it.
	 */
	public void sendMessage(MsnMessage message, boolean block) {
		int msgId;
		synchronized (answers) {
			msgId = ++lastMessage;
		}
		messenger.send("MSG " + id + " " + msgId + " " + URLEncoder.encode(message.getContent(), StandardCharsets.UTF_8));
		if (!block)
			return;
		long end = System.currentTimeMillis() + 20000;
		synchronized (answers) {
			while (!answers.containsKey(msgId) && System.currentTimeMillis() < end) {
				try {
					answers.wait(Math.max(1, end - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	void answered(int msgId, boolean delivered) {
		synchronized (answers) {
			answers.put(msgId, delivered);
			answers.notifyAll();
		}
	}
}

package net.sf.jml;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stands in for JML's MsnContactList (net.sf.jml, served by no registry): the list the server sent at login. */
public class MsnContactList {

	private final Map<Email, MsnContact> contacts = new LinkedHashMap<Email, MsnContact>();

	public synchronized MsnContact getContactByEmail(Email email) {
		return contacts.get(email);
	}

	public synchronized MsnContact[] getContacts() {
		return contacts.values().toArray(new MsnContact[0]);
	}

	synchronized void put(MsnContact contact) {
		contacts.put(contact.getEmail(), contact);
	}
}

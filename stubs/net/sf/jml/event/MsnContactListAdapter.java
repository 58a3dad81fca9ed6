package net.sf.jml.event;

import net.sf.jml.MsnContact;
import net.sf.jml.MsnMessenger;

/** Stands in for JML's MsnContactListAdapter (net.sf.jml, served by no registry): contact list events. */
public class MsnContactListAdapter {

	public void contactStatusChanged(MsnMessenger messenger, MsnContact contact) {
	}

	public void contactListInitCompleted(MsnMessenger messenger) {
	}
}

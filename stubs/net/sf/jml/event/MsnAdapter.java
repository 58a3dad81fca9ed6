package net.sf.jml.event;

import net.sf.jml.MsnMessenger;

/** Stands in for JML's MsnAdapter (net.sf.jml, served by no registry): the messenger events, ignored by default. */
public class MsnAdapter {

	public void loginCompleted(MsnMessenger messenger) {
	}

	public void contactListInitCompleted(MsnMessenger messenger) {
	}

	public void exceptionCaught(MsnMessenger messenger, Throwable throwable) {
	}
}

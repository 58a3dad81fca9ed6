package net.sf.jml.event;

import net.sf.jml.MsnContact;
import net.sf.jml.MsnSwitchboard;

/** Stands in for JML's MsnSwitchboardAdapter (net.sf.jml, served by no registry): switchboard events. */
public class MsnSwitchboardAdapter {

	public void switchboardStarted(MsnSwitchboard switchboard) {
	}

	public void contactJoinSwitchboard(MsnSwitchboard switchboard, MsnContact contact) {
	}
}

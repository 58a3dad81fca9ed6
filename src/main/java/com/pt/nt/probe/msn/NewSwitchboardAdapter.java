/*
 * Follows the one switchboard that carries the given attachment object: when it starts, the
 * contact is invited, and when that contact joins, switchboardOK is set and threads waiting on
 * util are woken.
 */
package com.pt.nt.probe.msn;

import net.sf.jml.Email;
import net.sf.jml.MsnContact;
import net.sf.jml.MsnSwitchboard;
import net.sf.jml.event.MsnSwitchboardAdapter;

/**
 * 新建中继的监听器：中继建好后邀请对方，对方加入后唤醒SwitchboardUtil
 */
public class NewSwitchboardAdapter extends MsnSwitchboardAdapter {

	SwitchboardUtil util = null;
	Object attachment = null;
	Email email = null;

	public NewSwitchboardAdapter(SwitchboardUtil util, Object attachment, Email email) {
		super();
		this.util = util;
		this.attachment = attachment;
		this.email = email;
	}

	public void switchboardStarted(MsnSwitchboard switchboard) {
		// An identity comparison, so only the switchboard holding this exact attachment object is
		// acted on.
		if (switchboard.getAttachment() == attachment) {
			switchboard.inviteContact(email);
		}
	}

	public void contactJoinSwitchboard(MsnSwitchboard switchboard, MsnContact contact) {
		if (switchboard.getAttachment() != attachment || !email.equals(contact.getEmail()))
			return;
		util.switchboardOK = true;
		// Removes itself once done, so later switchboard events no longer reach it.
		switchboard.getMessenger().removeSwitchboardListener(this);
		synchronized (util) {
			util.notifyAll();
		}
	}
}

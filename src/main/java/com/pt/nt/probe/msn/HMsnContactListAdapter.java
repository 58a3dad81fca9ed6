/*
 * Listens for JML contact-list events on behalf of an HMsnAgent. When the contact list finishes
 * initialising, it stamps the current time into the agent's contactInitCompleteTime, which runTest
 * subtracts from loginEnd to get the contact download time. Status changes are ignored.
 */
package com.pt.nt.probe.msn;

import net.sf.jml.MsnContact;
import net.sf.jml.MsnMessenger;
import net.sf.jml.event.MsnContactListAdapter;

/**
 * 好友列表事件监听器类
 * 
 */
public class HMsnContactListAdapter extends MsnContactListAdapter {

	HMsnAgent agent = null;

	public HMsnContactListAdapter(HMsnAgent agent) {
		super();
		this.agent = agent;
	}

	public void contactStatusChanged(MsnMessenger msn, MsnContact con) {
	}

	public void contactListInitCompleted(MsnMessenger messenger) {
		if (agent != null) {
			agent.contactInitCompleteTime = System.currentTimeMillis();
		}
	}

	private void listContacts(MsnMessenger messenger) {
		MsnContact[] cons = messenger.getContactList().getContacts();
		for (MsnContact con : cons) {
			System.out.println(con.getDisplayName());
			System.out.println(con.getEmail());
			System.out.println(con.getStatus());
			System.out.println(con.getPersonalMessage());
		}

	}
}

/*
 * Finds or creates a JML switchboard holding only one given contact, for HMsnAgent to send
 * through.
 */
package com.pt.nt.probe.msn;

import net.sf.jml.Email;
import net.sf.jml.MsnMessenger;
import net.sf.jml.MsnSwitchboard;

/**
 * 聊天中继管理
 */
public class SwitchboardUtil {

	MsnMessenger messenger = null;
	HMsnAgent agent = null;
	public SwitchboardUtil(HMsnAgent agent,MsnMessenger messenger) {
		this.agent = agent;
		this.messenger = messenger;
	}
	
	/**
	 * 获取只含指定联系人的消息中继，没有则新建一个并最多等待20秒
	 * @param email 对方帐号，为null时返回null
	 * @return
	 */
	public MsnSwitchboard getSwitchboard(Email email){
		if (email == null)
			return null;
		MsnSwitchboard[] switchboards = messenger.getActiveSwitchboards();
		
		// A reusable switchboard must contain the target and nobody else, so a group conversation
		// is never picked.
		for (MsnSwitchboard switchboard : switchboards) {
			if (switchboard.containContact(email) && switchboard.getAllContacts().length == 1) {
				return switchboard;
			}
		}
		Object attachment = new Object();
		NewSwitchboardAdapter newSwitchboardAdapter = new NewSwitchboardAdapter(this,attachment,email);
		messenger.addSwitchboardListener(newSwitchboardAdapter); 
		// The start time is written into the agent before the request so runTest can compute
		// creation time. The end time is written only when switchboardOK is true after the wait.
		agent.createSwitchboardStartTime = System.currentTimeMillis();
		messenger.newSwitchboard(attachment);
		synchronized (this) {
			try {
				// Waits on this object for up to 20 seconds; switchboardOK is read afterwards
				// whether the wait was notified or timed out.
				wait(20000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(switchboardOK){
			agent.createSwitchboardEndTime = System.currentTimeMillis();
			switchboards = messenger.getActiveSwitchboards();
			for (MsnSwitchboard switchboard : switchboards) {
				if (switchboard.containContact(email) && switchboard.getAllContacts().length == 1) {
					return switchboard;
				}
			}
			return null;
		}else{
			return null;
		}
	}
	
	public boolean switchboardOK = false;
}

/*
 * Turns messenger events into wake-ups of one HMsnAgent, after first recording either the login
 * end time or the error message.
 */
package com.pt.nt.probe.msn;

import net.sf.jml.MsnMessenger;
import net.sf.jml.event.MsnAdapter;

import org.apache.log4j.Logger;

/**
 * 网络消息事件监听器：登录完成、好友列表下载完成或出错时唤醒HMsnAgent的等待
 */
public class HMsgListener extends MsnAdapter {

	static Logger logger = Logger.getLogger(HMsgListener.class);

	HMsnAgent agent = null;

	public HMsgListener(HMsnAgent agent) {
		super();
		this.agent = agent;
	}

	public void loginCompleted(MsnMessenger messenger) {
		// Stored before wakeup, so the woken agent can read it.
		agent.loginEnd = System.currentTimeMillis();
		agent.wakeup();
	}

	/**
	 * Wakes the second wait of HMsnAgent.runTest.
	 */
	public void contactListInitCompleted(MsnMessenger messenger) {
		agent.wakeup();
	}

	public void exceptionCaught(MsnMessenger messenger, Throwable throwable) {
		logger.error("msn: " + throwable);
		agent.errMessage = throwable.getMessage();
		agent.wakeup();
	}
}

/*
 * Runs one POP3 probe for the task and stores its report in resp.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.nt.NTPOP3Task;
import com.hongganju.communication.data.reportData.nt.NTPOP3ReportData;
import com.pt.client.ClientInfoFromServer;
import com.pt.client.task.DealTasks;
import com.pt.nt.probe.pop3.NTPOP3Probe;

import org.apache.log4j.Logger;

public class NTWifiAction {
	/**
	 * Logs under the DealTasks logger rather than this class.
	 */
	static Logger logger = Logger.getLogger(DealTasks.class);
	NTPOP3Task task;
	NTPOP3ReportData resp;
	ClientInfoFromServer serverinfo;
	public NTWifiAction(NTPOP3Task task,ClientInfoFromServer serverinfo) {
		this.task = task;
		this.serverinfo = serverinfo;
		this.resp = null;
	}
	public void proceed() throws Exception{
		NTPOP3Probe probe = new NTPOP3Probe();
		// There is no catch here, so a probe exception propagates out of proceed and resp stays
		// null.
		resp = probe.runTest(task);
	}
	public NTPOP3Task getTask() {
		return task;
	}
	public NTPOP3ReportData getResp() {
		return resp;
	}
	
}

/*
 * Runs an MSN probe for one task and always leaves a report behind. proceed logs the task ids,
 * calls NTMSNProbe.runMSNTest, and turns any exception into a report marked TEST_FAIL.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.nt.NTMSNTask;
import com.hongganju.communication.data.reportData.nt.NTMSNReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.msn.NTMSNProbe;

import org.apache.log4j.Logger;

public class NTMsnAction {
	
	static Logger logger = Logger.getLogger(NTMsnAction.class);
	
	NTMSNTask task;
	NTMSNReportData resp;
	ClientInfoFromServer serverinfo;
	
	public NTMsnAction(NTMSNTask task, ClientInfoFromServer serverinfo){
		this.task = task;
		this.serverinfo = serverinfo;
		// The report stays null until proceed runs.
		resp = null;
	}
	
    public void proceed() throws Exception{
    	String str = "";
    	// A null task gives an empty log context.
    	if(task != null){
    		str = "taskdefinitionid=" + task.getTaskDefinitionID() +  ", taskinstanceid=" + task.getTaskInstanceID();
    	}
		logger.info("receive NTTasks Msn. " + str);
		
		NTMSNProbe probe = new NTMSNProbe();
		
		try {
			// A normal return keeps the probe's own report, even if it is null.
			resp = probe.runMSNTest(task);
		} catch (Exception e) {
			// On failure a fresh report carries TEST_FAIL and the exception message, which may be
			// null.
			resp = new NTMSNReportData();
			resp.setTestResult(NTReportDataBase.TEST_FAIL);
			resp.setErrorDescription(e.getMessage());
			logger.error(e.getMessage());
		}
		
		logger.info("exit. " + str);
    }

	public NTMSNTask getTask() {
		return task;
	}

	public NTMSNReportData getResp() {
		return resp;
	}    
}

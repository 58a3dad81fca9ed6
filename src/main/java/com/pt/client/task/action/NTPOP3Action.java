/*
 * Runs a POP3 probe for one task and always leaves a report behind. proceed logs the task ids,
 * calls NTPOP3Probe.runTest, and replaces any exception with a report marked TEST_FAIL.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.nt.NTPOP3Task;
import com.hongganju.communication.data.reportData.nt.NTPOP3ReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.pop3.NTPOP3Probe;

import org.apache.log4j.Logger;

public class NTPOP3Action {
	
	static Logger logger = Logger.getLogger(NTPOP3Action.class);
	static Object synObject = new Object();
	
	NTPOP3Task task;
	NTPOP3ReportData resp;
	ClientInfoFromServer serverinfo;
	
	public NTPOP3Action(NTPOP3Task task, ClientInfoFromServer serverinfo){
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
		logger.info("receive NTTasks POP3. " + str);
		
		NTPOP3Probe probe = new NTPOP3Probe();
		
		try {
			// A normal return keeps the probe's own report, even if it is null.
			resp = probe.runTest(task);
		} catch (Exception e) {
			// On failure a fresh report carries TEST_FAIL and the exception message, which may be
			// null, and the error is logged.
			resp = new NTPOP3ReportData();
			resp.setTestResult(NTReportDataBase.TEST_FAIL);
			resp.setErrorDescription(e.getMessage());
			logger.error(e.getMessage());
		}
		
		logger.info("exit. " + str);
    }

	public NTPOP3Task getTask() {
		return task;
	}

	public NTPOP3ReportData getResp() {
		return resp;
	}    
}

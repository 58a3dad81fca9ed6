/*
 * Runs one SMTP probe for the task and keeps its single report in resp, which stays null until
 * proceed runs.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.nt.NTSMTPTask;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.hongganju.communication.data.reportData.nt.NTSMTPReportData;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.smtp.NTSMTPProbe;

import org.apache.log4j.Logger;

public class NTSMTPAction {
	static Logger logger = Logger.getLogger(NTSMTPAction.class);
	static Object synObject = new Object();
	NTSMTPTask task;
	NTSMTPReportData resp;
	ClientInfoFromServer serverinfo;
	public NTSMTPAction(NTSMTPTask task,ClientInfoFromServer serverinfo) {
		this.task = task;
		this.serverinfo = serverinfo;
		this.resp = null;
	}
	public void proceed() throws Exception{
		String str = "";
		if(task!=null){
			str = "taskdefinitionid="+task.getTaskDefinitionID()+", taskinstanceid="+task.getTaskInstanceID();
		}
		// The log line carries the task's definition and instance IDs, or nothing extra when the
		// task is null.
		logger.info("receive NTTasks SMTP. "+str);
		
		NTSMTPProbe probe = new NTSMTPProbe();
		try{
			resp = probe.runTest(task);
		}catch(Exception e){
			resp = new NTSMTPReportData();
			resp.setTestResult(NTReportDataBase.TEST_FAIL);
			resp.setErrorDescription(e.getMessage());
			logger.error(e.getMessage());
		}
		logger.info("exit. "+str);
	}
	public NTSMTPTask getTask() {
		return task;
	}
	public NTSMTPReportData getResp() {
		return resp;
	}
	
}

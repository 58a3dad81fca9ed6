/*
 * Runs a Fetion probe for one task and keeps the report it returns. proceed logs the task ids
 * before and after calling NTFetionProbe.runFetionTest.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.nt.NTFetionTask;
import com.hongganju.communication.data.reportData.nt.NTFetionReportData;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.fetion.NTFetionProbe;

import org.apache.log4j.Logger;

public class NTFetionAction {
	
	static Logger logger = Logger.getLogger(NTFetionAction.class);
	
	NTFetionTask task;
	NTFetionReportData resp;
	ClientInfoFromServer serverinfo;
	
	public NTFetionAction(NTFetionTask task, ClientInfoFromServer serverinfo){
		this.task = task;
		this.serverinfo = serverinfo;
		// The report stays null until proceed completes.
		resp = null;
	}
	
    public void proceed() throws Exception{
    	String str = "";
    	// A null task gives an empty log context.
    	if(task != null){
    		str = "taskdefinitionid=" + task.getTaskDefinitionID() +  ", taskinstanceid=" + task.getTaskInstanceID();
    	}
		logger.debug("receive NTTasks Fetion. " + str);
		
		NTFetionProbe probe = new NTFetionProbe();
		
		// Exceptions from the probe propagate to the caller, leaving resp null and skipping the
		// exit log.
		resp = probe.runFetionTest(task);
		
		logger.debug("exit. " + str);
    }

	public NTFetionTask getTask() {
		return task;
	}

	public NTFetionReportData getResp() {
		return resp;
	}    
}

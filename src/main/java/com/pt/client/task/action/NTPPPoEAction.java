/*
 * Runs a PPPoE probe for one task and keeps the report it returns. proceed logs the task ids
 * around a call to NTPPPoEProbe.runPPPoETest.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.nt.NTPPPoETask;
import com.hongganju.communication.data.reportData.nt.NTPPPoEReportData;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.pppoe.NTPPPoEProbe;

import org.apache.log4j.Logger;

public class NTPPPoEAction {
	
	static Logger logger = Logger.getLogger(NTPPPoEAction.class);
	
	NTPPPoETask task;
	NTPPPoEReportData resp;
	ClientInfoFromServer serverinfo;
	
	public NTPPPoEAction(NTPPPoETask task, ClientInfoFromServer serverinfo){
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
		logger.debug("receive NTTasks PPPoE. " + str);
		
		NTPPPoEProbe probe = new NTPPPoEProbe();
		
		// Exceptions from the probe propagate to the caller, leaving resp null and skipping the
		// exit log.
		resp = probe.runPPPoETest(task);
		
		logger.debug("exit. " + str);
    }

	public NTPPPoETask getTask() {
		return task;
	}

	public NTPPPoEReportData getResp() {
		return resp;
	}    
}

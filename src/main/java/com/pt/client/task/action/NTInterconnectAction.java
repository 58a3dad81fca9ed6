/*
 * Runs an interconnect probe for one task and keeps the report it returns. proceed logs the task
 * ids, then calls NTInterconnectProbe.runInterconnectTest and logs again on exit.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.nt.NTInterconnectTask;
import com.hongganju.communication.data.reportData.nt.NTInterconnectReportData;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.interconnect.NTInterconnectProbe;

import org.apache.log4j.Logger;

public class NTInterconnectAction {
	static Logger logger = Logger.getLogger(NTInterconnectAction.class);
	
	NTInterconnectTask task;
	NTInterconnectReportData resp;
	ClientInfoFromServer serverinfo;
	
	public NTInterconnectAction(NTInterconnectTask task, ClientInfoFromServer serverinfo){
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
		logger.debug("receive NTTasks Interconnect. " + str);
		
		NTInterconnectProbe probe = new NTInterconnectProbe();
		
		// Exceptions from the probe propagate to the caller, leaving resp null and skipping the
		// exit log.
		resp = probe.runInterconnectTest(task);
		
		logger.debug("exit. " + str);
	}
	
	public NTInterconnectTask getTask() {
		return task;
	}

	public NTInterconnectReportData getResp() {
		return resp;
	}  
}

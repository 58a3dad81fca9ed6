/*
 * Runs a DHCP probe for one task and keeps the report it returns. proceed logs the task ids, calls
 * NTDHCPProbe.runTest, and prints how long that call took.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.nt.NTDHCPTask;
import com.hongganju.communication.data.reportData.nt.NTDHCPReportData;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.dhcp.NTDHCPProbe;

import org.apache.log4j.Logger;

public class NTDHCPAction {
	
	static Logger logger = Logger.getLogger(NTDHCPAction.class);
	
	NTDHCPTask task;
	NTDHCPReportData resp;
	ClientInfoFromServer serverinfo;
	
	public NTDHCPAction(NTDHCPTask task, ClientInfoFromServer serverinfo){
		this.task = task;
		this.serverinfo = serverinfo;
		// The report stays null until proceed completes.
		resp = null;
	}
	
    public void proceed() throws Exception{
    	String str = "";
    	// With a null task the log context is empty, but the null is still passed to the probe.
    	if(task != null){
    		str = "taskdefinitionid=" + task.getTaskDefinitionID() +  ", taskinstanceid=" + task.getTaskInstanceID();
    	}
		logger.debug("receive NTTasks DHCP. " + str);
		
		NTDHCPProbe probe = new NTDHCPProbe();
		
		long t1 = System.currentTimeMillis();
		// Exceptions from the probe propagate, leaving resp null.
		resp = probe.runTest(task);
		long t2 = System.currentTimeMillis();
		// Wall-clock duration of runTest in milliseconds, for example "DHCP: time = 1200".
		System.out.println("DHCP: time = " + (t2 - t1));
		
		logger.debug("exit. " + str);
    }

	public NTDHCPTask getTask() {
		return task;
	}

	public NTDHCPReportData getResp() {
		return resp;
	}    
}

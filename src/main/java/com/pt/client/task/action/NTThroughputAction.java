/*
 * Runs a throughput probe against each target of a throughput task, one after another on the
 * calling thread, and appends each report to resp in target order.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.nt.NTThroughputTask;
import com.hongganju.communication.data.reportData.nt.NTThroughputReportData;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.throughput.NTThroughputProbe;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class NTThroughputAction {
	static Logger logger = Logger.getLogger(NTThroughputAction.class);
	NTThroughputTask task;
	List<NTThroughputReportData>  resp;
	ClientInfoFromServer serverinfo;
	
	public NTThroughputAction(NTThroughputTask task,ClientInfoFromServer serverinfo) {
		this.task = task;
		this.serverinfo = serverinfo;
		this.resp = new LinkedList<NTThroughputReportData>();
	}
	public void proceed() throws Exception{
		String str = "";
		if(task!=null){
			str = "taskdefinitionid="+task.getTaskDefinitionID()+", taskinstanceid="+task.getTaskInstanceID();
		}
		logger.debug("receive NTTasks Throughput. "+str);
		
		List<String> ips = task.getTargetPeerIps();
		List<String> ids = task.getTargetPeerIds();
		// The lists are read, not consumed, and the client's own IP is not skipped here.
		for(int i=0;i<ips.size();i++){
			NTThroughputProbe probe = new NTThroughputProbe();
			// A throwing probe is not caught: the exception leaves proceed and resp keeps only the
			// reports of earlier targets.
			NTThroughputReportData ret = probe.runTest(task, ips.get(i));
			// IDs are matched by index, so an ID list shorter than the IP list throws
			// IndexOutOfBoundsException.
			ret.setTargetPeerId(ids.get(i));
			resp.add(ret);
		}
		logger.debug("exit. "+str);
	}
	public NTThroughputTask getTask() {
		return task;
	}
	public List<NTThroughputReportData> getResp() {
		return resp;
	}
	
}

/*
 * Runs a VoIP probe against each target of a VoIP task on up to ten worker threads that consume
 * the task's target-IP list and pair IPs with target IDs by position. Only successful probes add a
 * report to resp; a target whose probe throws is left out, so resp can be shorter than the target
 * list. proceed waits for every worker.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.nt.NTVOIPTask;
import com.hongganju.communication.data.reportData.nt.NTVOIPReportData;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.voip.NTVOIPProbe;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class NTVOIPAction {
	static Logger logger = Logger.getLogger(NTVOIPAction.class);
	NTVOIPTask task;
	List<NTVOIPReportData>  resp;
	ClientInfoFromServer serverinfo;
	
	public NTVOIPAction(NTVOIPTask task,ClientInfoFromServer serverinfo) {
		this.task = task;
		this.serverinfo = serverinfo;
		this.resp = new LinkedList<NTVOIPReportData>();
	}
	public void proceed() throws Exception{
		String str = "";
		if(task!=null){
			str = "taskdefinitionid="+task.getTaskDefinitionID()+", taskinstanceid="+task.getTaskInstanceID();
		}
		logger.debug("receive NTTasks VOIP. "+str);
		
		int poolsize = 10;
		List<Thread> runningThreads = new LinkedList<Thread>();
		try{
			final NTVOIPProbe probe = new NTVOIPProbe();
			final List<String> ips = task.getTargetPeerIps();
			final List<String> peers = task.getTargetPeerIds();
			
			int psize = poolsize;
			// Pool size is min(10, target count); extra targets are picked up by whichever worker
			// frees first.
			if(ips.size()<psize) psize = ips.size();
			for(int ii=0;ii<psize;ii++){
				Thread t = new Thread(new Runnable(){
					public void run(){
						while(true){
							try{
								String ip = null;
								String peerId = null;
								// ips is locked before peers, and both entries are removed
								// together so IP and ID stay matched.
								synchronized(ips){
									if(ips.isEmpty()) return;
									ip = ips.remove(0);
									synchronized(peers){
										if(!peers.isEmpty()) {
											peerId = peers.remove(0);
										}
									}
								}
								// The client's own IP is skipped without a report.
								if(ip.equals(serverinfo.getIp())) continue;
								NTVOIPReportData ret = probe.runTest(task, ip);
								ret.setTargetPeerId(peerId);
								synchronized(resp){
									resp.add(ret);
								}
							}catch(Exception e){
								// The worker only prints the error and goes on to the next target.
								e.printStackTrace();
							}
						}
					}
				});
				t.start();
				runningThreads.add(t);
				
			}
			for(Thread t:runningThreads) t.join();
		}catch(Exception nouse){
			nouse.printStackTrace();
			for(Thread t:runningThreads) t.interrupt();
		}
		logger.debug("exit. "+str);
	}
	public NTVOIPTask getTask() {
		return task;
	}
	public List<NTVOIPReportData> getResp() {
		return resp;
	}
	
}

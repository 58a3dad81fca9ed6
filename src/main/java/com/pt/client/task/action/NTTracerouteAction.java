/*
 * Traces the route to each target of a traceroute task on a pool of at most ten threads, gathering
 * one report per probed target into resp. Workers pull from the task's own target-IP list and pair
 * each IP with the ID at the same position in the task's ID list, so the IP list is empty once all
 * workers have ended normally. proceed joins every worker before it returns.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.nt.NTTraceRouteTask;
import com.hongganju.communication.data.reportData.nt.NTTracerouteReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.traceroute.NTTraceRouteProbe;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class NTTracerouteAction {
	static Logger logger = Logger.getLogger(NTTracerouteAction.class);
	NTTraceRouteTask task;
	List<NTTracerouteReportData>  resp;
	ClientInfoFromServer serverinfo;
	
	public NTTracerouteAction(NTTraceRouteTask task,ClientInfoFromServer serverinfo) {
		this.task = task;
		this.serverinfo = serverinfo;
		this.resp = new LinkedList<NTTracerouteReportData>();
	}
	public void proceed() throws Exception{
		String str = "";
		if(task!=null){
			str = "taskdefinitionid="+task.getTaskDefinitionID()+", taskinstanceid="+task.getTaskInstanceID();
		}
		logger.debug("receive NTTasks Traceroute. "+str);
		
		final int poolsize = 10;
		List<Thread> runningThreads = new LinkedList<Thread>();
		try{
			final NTTraceRouteProbe probe = new NTTraceRouteProbe();
			final List<String> ips = task.getTargetPeerIps();
			final List<String> peers = task.getTargetPeerIds();
			
			int psize = poolsize;
			// psize is min(10, targets), so 0 targets start no thread and proceed returns at once
			// with an empty resp.
			if(ips.size()<psize) psize = ips.size();
			for(int ii=0;ii<psize;ii++){
				Thread t = new Thread(new Runnable(){
					public void run(){
						while(true){
							String ip = null;
							String peerId = null;
							try{
								// The nested locks are taken in fixed order, ips then peers, so
								// removing both entries is atomic with respect to the other
								// workers.
								synchronized(ips){
									if(ips.isEmpty()) return;
									ip = ips.remove(0);
									synchronized(peers){
										if(!peers.isEmpty()) {
											peerId = peers.remove(0);
										}
									}
								}
								// The client's own IP is skipped after its peer ID is removed, so
								// the pairing of later targets is kept.
								if(ip.equals(serverinfo.getIp())) continue;
								NTTracerouteReportData ret = probe.runTest(task, ip);
								ret.setTargetPeerId(peerId);
								synchronized(resp){
									resp.add(ret);
								}
							}catch(Exception nouse){
								logger.error("traceroute probe of a target failed", nouse);
								// The target still gets a report, marked as a failure.
								NTTracerouteReportData ret = new NTTracerouteReportData();
								ret.setTargetPeerIp(ip);
								ret.setTargetPeerId(peerId);
								ret.setTestResult(NTReportDataBase.TEST_FAIL);
								ret.setErrorDescription(String.valueOf(nouse));
								synchronized(resp){
									resp.add(ret);
								}
							}
						}
					}
					});
				t.start();
				runningThreads.add(t);
			}
			// An interrupt while joining interrupts the started workers via the catch below.
			for(Thread t:runningThreads) t.join();
		}catch(Exception nouse){
			nouse.printStackTrace();
			for(Thread t:runningThreads) t.interrupt();
		}
		logger.debug("exit. "+str);
	}
	public NTTraceRouteTask getTask() {
		return task;
	}
	public List<NTTracerouteReportData> getResp() {
		return resp;
	}
	
}

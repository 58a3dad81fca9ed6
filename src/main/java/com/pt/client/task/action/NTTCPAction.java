/*
 * Runs a TCP probe against each target of a TCP task on up to ten worker threads. The threads
 * drain the task's target-IP list and take target IDs from the task's ID list in step. Every
 * probed target adds one report to resp, failures included, and proceed waits for all workers
 * before returning.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.nt.NTTCPTask;
import com.hongganju.communication.data.reportData.nt.NTTCPReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.tcp.NTTCPProbe;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class NTTCPAction {
	static Logger logger = Logger.getLogger(NTTCPAction.class);
	NTTCPTask task;
	List<NTTCPReportData>  resp;
	ClientInfoFromServer serverinfo;
	
	public NTTCPAction(NTTCPTask task,ClientInfoFromServer serverinfo) {
		this.task = task;
		this.serverinfo = serverinfo;
		this.resp = new LinkedList<NTTCPReportData>();
	}
	public void proceed() throws Exception{
		String str = "";
		if(task!=null){
			str = "taskdefinitionid="+task.getTaskDefinitionID()+", taskinstanceid="+task.getTaskInstanceID();
		}
		logger.debug("receive NTTasks TCP. "+str);
		
		int poolsize = 10;
		List<Thread> runningThreads = new LinkedList<Thread>();
		try{
			final NTTCPProbe probe = new NTTCPProbe();
			final List<String> ips = task.getTargetPeerIps();
			final List<String> peers = task.getTargetPeerIds();
			
			int psize = poolsize;
			// With 4 targets psize is 4; with 40 it stays 10, and each thread loops until the
			// shared list is empty.
			if(ips.size()<psize) psize = ips.size();
			for(int ii=0;ii<psize;ii++){
				Thread t = new Thread(new Runnable(){
					public void run(){
						while(true){
							String ip = null;
							String peerId = null;
							try{
								// Locking ips, then peers inside it, removes an IP and its ID
								// together, so concurrent workers cannot mismatch them; missing
								// IDs give null.
								synchronized(ips){
									if(ips.isEmpty()) return;
									ip = ips.remove(0);
									synchronized(peers){
										if(!peers.isEmpty()) {
											peerId = peers.remove(0);
										}
									}
								}
								// Targets equal to the client's own IP are dropped without a
								// report.
								if(ip.equals(serverinfo.getIp())) continue;
								NTTCPReportData ret = probe.runTest(task, ip);
								ret.setTargetPeerId(peerId);
								synchronized(resp){
									resp.add(ret);
								}
							}catch(Exception nouse){
								logger.error("TCP probe of a target failed", nouse);
								// The target still gets a report, marked as a failure.
								NTTCPReportData ret = new NTTCPReportData();
								ret.setTargetPeerIp(ip);
								ret.setTargetPeerId(peerId);
								ret.setTestResult(NTReportDataBase.TEST_FAIL);
								// String.valueOf keeps the exception's class and message, and
								// still gives text when the message is null.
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
			for(Thread t:runningThreads) t.join();
		}catch(Exception nouse){
			nouse.printStackTrace();
			for(Thread t:runningThreads) t.interrupt();
		}
		logger.debug("exit. "+str);
	}
	public NTTCPTask getTask() {
		return task;
	}
	public List<NTTCPReportData> getResp() {
		return resp;
	}
	
}

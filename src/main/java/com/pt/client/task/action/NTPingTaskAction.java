/*
 * Pings each target of a ping task on up to ten worker threads that share the task's target-IP and
 * target-ID lists as a queue, so the IP list is consumed by the run. Each probed target adds one
 * report to resp, and a failed one carries the exception text. proceed returns only after every
 * worker ends.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.nt.NTPingTask;
import com.hongganju.communication.data.reportData.nt.NTPingReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.ping.NTPingProbe;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class NTPingTaskAction {
	static Logger logger = Logger.getLogger(NTPingTaskAction.class);
	NTPingTask task;
	List<NTPingReportData>  resp;
	ClientInfoFromServer serverinfo;
	
	public NTPingTaskAction(NTPingTask task,ClientInfoFromServer serverinfo) {
		this.task = task;
		this.serverinfo = serverinfo;
		this.resp = new LinkedList<NTPingReportData>();
	}
	public void proceed() throws Exception{
		String str = "";
		if(task!=null){
			str = "taskdefinitionid="+task.getTaskDefinitionID()+", taskinstanceid="+task.getTaskInstanceID();
		}
		logger.debug("receive NTTasks Ping. "+str);
		
		final int poolsize = 10;
		List<Thread> runningThreads = new LinkedList<Thread>();
		try{
			final NTPingProbe ping = new NTPingProbe();
			final List<String> ips = task.getTargetPeerIps();
			final List<String> peers = task.getTargetPeerIds();
			
			// The pool is the smaller of ten and the target count. For example, 3 targets start 3
			// threads, 25 targets start 10 threads that keep pulling until none remain, and no
			// targets start none.
			int psize = poolsize;
			if(ips.size()<psize) psize = ips.size();
			for(int ii=0;ii<psize;ii++){
				Thread t = new Thread(new Runnable(){
					public void run(){
						while(true){
							String ip = null;
							String peerId = null;
							try{
								// IP and peer ID leave their lists in one locked step, with ips
								// always locked before peers, so entries stay paired by position;
								// a short ID list leaves peerId null.
								synchronized(ips){
									if(ips.isEmpty()) return;
									ip = ips.remove(0);
									synchronized(peers){
										if(!peers.isEmpty()) {
											peerId = peers.remove(0);
										}
									}
								}
								// The client's own IP is skipped with no report, yet its peer ID
								// has already been consumed.
								if(ip.equals(serverinfo.getIp())) continue;
								NTPingReportData ret = ping.runTest(task, ip);
								ret.setTargetPeerId(peerId);
								synchronized(resp){
									resp.add(ret);
								}
							}catch(Exception nouse){
								logger.error("ping probe of a target failed", nouse);
								// The target still gets a report, marked as a failure.
								NTPingReportData ret = new NTPingReportData();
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
			// A null task or an interrupt here lands in the catch below, which interrupts the
			// workers started so far.
			for(Thread t:runningThreads) t.join();
		}catch(Exception nouse){
			nouse.printStackTrace();
			for(Thread t:runningThreads) t.interrupt();
		}
		logger.debug("exit. "+str);
	}
	public NTPingTask getTask() {
		return task;
	}
	public List<NTPingReportData> getResp() {
		return resp;
	}
	
}

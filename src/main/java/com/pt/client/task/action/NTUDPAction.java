/*
 * Sends UDP probes to each target of a UDP task using up to ten threads that share the task's
 * target lists as a work queue, and collects the resulting reports in resp. A target whose probe
 * throws still gets a failed report, and proceed blocks until all threads finish.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.nt.NTUDPTask;
import com.hongganju.communication.data.reportData.nt.NTUDPReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.udp.NTUDPProbe;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class NTUDPAction {
	static Logger logger = Logger.getLogger(NTUDPAction.class);
	NTUDPTask task;
	List<NTUDPReportData>  resp;
	ClientInfoFromServer serverinfo;
	
	public NTUDPAction(NTUDPTask task,ClientInfoFromServer serverinfo) {
		this.task = task;
		this.serverinfo = serverinfo;
		this.resp = new LinkedList<NTUDPReportData>();
	}
	public void proceed() throws Exception{
		String str = "";
		if(task!=null){
			str = "taskdefinitionid="+task.getTaskDefinitionID()+", taskinstanceid="+task.getTaskInstanceID();
		}
		logger.debug("receive NTTasks UDP. "+str);
		
		int poolsize = 10;
		List<Thread> runningThreads = new LinkedList<Thread>();
		try{
			final NTUDPProbe probe = new NTUDPProbe();
			final List<String> ips = task.getTargetPeerIps();
			final List<String> peers = task.getTargetPeerIds();
			
			int psize = poolsize;
			// For example, 7 targets give 7 threads, each taking one IP; 12 targets give 10
			// threads, and the first two to finish take the remaining two IPs.
			if(ips.size()<psize) psize = ips.size();
			for(int ii=0;ii<psize;ii++){
				Thread t = new Thread(new Runnable(){
					public void run(){
						while(true){
							String ip = null;
							String peerId = null;
							try{
								// An IP and its peer ID are removed under the same ips lock, with
								// peers locked inside, which keeps them paired by position; when
								// IDs run out peerId is null.
								synchronized(ips){
									if(ips.isEmpty()) return;
									ip = ips.remove(0);
									synchronized(peers){
										if(!peers.isEmpty()) {
											peerId = peers.remove(0);
										}
									}
								}
								// The client's own IP is neither probed nor reported.
								if(ip.equals(serverinfo.getIp())) continue;
								NTUDPReportData ret = probe.runTest(task, ip);
								ret.setTargetPeerId(peerId);
								synchronized(resp){
									resp.add(ret);
								}
							}catch(Exception nouse){
								logger.error("UDP probe of a target failed", nouse);
								// The target still gets a report, marked as a failure.
								NTUDPReportData ret = new NTUDPReportData();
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
			for(Thread t:runningThreads) t.join();
		}catch(Exception nouse){
			nouse.printStackTrace();
			// Reached when the task is null or the join is interrupted; the workers started so far
			// are then interrupted.
			for(Thread t:runningThreads) t.interrupt();
		}
		
		logger.debug("exit. "+str);
	}
	public NTUDPTask getTask() {
		return task;
	}
	public List<NTUDPReportData> getResp() {
		return resp;
	}
	
}

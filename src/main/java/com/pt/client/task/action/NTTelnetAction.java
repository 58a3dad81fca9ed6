/*
 * Probes each target peer over telnet in parallel. proceed starts min(10, targets) threads that
 * take addresses from the task's own list, pair each with the peer id at the same position and
 * skip this agent's own IP. Each report is added to resp under its lock. proceed joins every
 * worker, so resp is complete when it returns without an exception.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.nt.NTTelnetTask;
import com.hongganju.communication.data.reportData.nt.NTTelnetReportData;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.telnet.NTTelnetProbe;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs a telnet login probe against each target peer on up to 10 worker threads, collecting one
 * report per probed peer.
 */
public class NTTelnetAction {
	static Logger logger = Logger.getLogger(NTTelnetAction.class);
	NTTelnetTask task;
	List<NTTelnetReportData>  resp;
	ClientInfoFromServer serverinfo;
	
	public NTTelnetAction(NTTelnetTask task,ClientInfoFromServer serverinfo) {
		this.task = task;
		this.serverinfo = serverinfo;
		this.resp = new LinkedList<NTTelnetReportData>();
	}
	public void proceed() throws Exception{
		String str = "";
		if(task!=null){
			str = "taskdefinitionid="+task.getTaskDefinitionID()+", taskinstanceid="+task.getTaskInstanceID();
		}
		logger.debug("receive NTTasks Telnet. "+str);
		
		int poolsize = 10;
		List<Thread> runningThreads = new LinkedList<Thread>();
		try{
			// Workers remove entries from these lists of the task itself, so the task's targets
			// are drained as they are probed.
			final List<String> ips = task.getTargetPeerIps();
			final List<String> peers = task.getTargetPeerIds();
			
			int psize = poolsize;
			// No more threads than targets; with no targets no thread starts and the method
			// returns at once.
			if(ips.size()<psize) psize = ips.size();
			for(int ii=0;ii<psize;ii++){
				Thread t = new Thread(new Runnable(){
					public void run(){
						while(true){
							// An exception for one target is swallowed, and the loop moves on to
							// the next target.
							try{
								String ip = null;
								String peerId = null;
								// The ips lock covers both removals, so an address and its peer id
								// stay paired by position; if peers runs out first, the id stays
								// null.
								synchronized(ips){
									if(ips.isEmpty()) return;
									ip = ips.remove(0);
									synchronized(peers){
										if(!peers.isEmpty()) {
											peerId = peers.remove(0);
										}
									}
								}
								// This agent's own address, as the server sees it, is skipped; its
								// peer id has already been taken.
								if(ip.equals(serverinfo.getIp())) continue;
								// NTTelnetProbe keeps its streams in fields, so each target gets
								// its own probe.
								NTTelnetReportData ret = new NTTelnetProbe().runTest(task, ip);
								ret.setTargetPeerId(peerId);
								ret.setTargetPeerIp(ip);
								synchronized(resp){
									resp.add(ret);
								}
							}catch(Exception nouse){
							}
						}
					}
					});
				t.start();
				runningThreads.add(t);
			}
			// An interrupt during join lands in the catch below, which interrupts the workers in
			// turn.
			for(Thread t:runningThreads) t.join();
		}catch(Exception nouse){
			nouse.printStackTrace();
			for(Thread t:runningThreads) t.interrupt();
		}
		logger.debug("exit. "+str);
	}
	public NTTelnetTask getTask() {
		return task;
	}
	public List<NTTelnetReportData> getResp() {
		return resp;
	}
	
}

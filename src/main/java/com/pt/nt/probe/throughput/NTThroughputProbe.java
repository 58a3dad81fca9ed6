/*
 * Runs a throughput test against a peer and starts the receiving side. runTest resolves the
 * target, runs a fixed UDP delay test and a simple UDP throughput test, then merges both into one
 * report. start launches the UDP receiver and two manager singletons and keeps the given socket
 * server in a static field.
 */
package com.pt.nt.probe.throughput;

import com.hongganju.communication.data.peerTask.nt.NTThroughputTask;
import com.hongganju.communication.data.peerTask.nt.NTUDPTask;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.hongganju.communication.data.reportData.nt.NTThroughputReportData;
import com.hongganju.communication.data.reportData.nt.NTUDPReportData;
import com.pt.nt.common.socket.DCSocketServer;
import com.pt.nt.probe.NTConfig;
import com.pt.nt.probe.common.InnerSocketServer;
import com.pt.nt.probe.common.NTUtil;
import com.pt.nt.probe.throughput.impl.pp.PPPackageManager;
import com.pt.nt.probe.throughput.impl.simple.SimpleTestManager;
import com.pt.nt.probe.throughput.impl.simple.SimpleUDPSender;
import com.pt.nt.probe.throughput.impl.udp.ThroughputUDPServer;
import com.pt.nt.probe.udp.NTUDPProbe;

public class NTThroughputProbe {

	/**
	 * Builds a fixed UDP task on NTConfig.UDPPort and returns whatever NTUDPProbe reports; runTest
	 * treats that result as possibly null.
	 */
	private NTUDPReportData testDelay(String targetIp) {
		NTUDPTask task = new NTUDPTask();
		task.setPackageSize(172);
		task.setPackageNumber(2000);
		task.setSendInternal(20);
		task.setPackageTimeout(1000);
		task.setTestTime(10);
		task.setPort(NTConfig.UDPPort);
		task.setTTL(30);
		task.setTOS(30);
		task.setTimeout(100);
		NTUDPProbe client = new NTUDPProbe();
		return client.runTest(task, targetIp);
	}

	public NTThroughputReportData runTest(NTThroughputTask task, String targetIp) {
		NTThroughputReportData resp = new NTThroughputReportData();
		// An address that transferIP cannot resolve ends the test at once with TEST_FAIL, before
		// any traffic is sent.
		String targetPeerIp = NTUtil.transferIP(targetIp);		
		if (targetPeerIp != null) {
			resp.setTargetPeerIp(targetPeerIp);
		} else {
			resp.setTestResult(NTReportDataBase.TEST_FAIL);
			resp.setErrorDescription(new StringBuilder(String.valueOf(targetIp)).append(" is unkown address. ").toString());
			return resp;
		}
		
		// Both tests use the original targetIp, not the resolved address stored in the report.
		NTUDPReportData data = testDelay(targetIp);
		SimpleUDPSender sender = new SimpleUDPSender();
		Float throughput = sender.runTest(targetIp);
		if (throughput == null) {

			
			resp.setTestResult(NTReportDataBase.TEST_FAIL);
			resp.setErrorDescription("test Failed.");
			
		} else {
			resp.setTestResult(NTReportDataBase.TEST_SUCCESS);
			// The measured Float is truncated, e.g. 12.9 becomes 12.
			resp.setMaxBandwith(throughput.intValue());
		}
		
		// Delay statistics are copied whenever the UDP test returned data, even if the throughput
		// test failed, so a failed report can still carry delays.
		if(data != null){
			resp.setAvgDelay(data.getAvgDelay());
			resp.setAvgDelayVaration(data.getAvgDelayVaration()); 
			resp.setMaxDelay(data.getMaxDelay());
			resp.setMaxDelayVaration(data.getMaxDelayVaration());
			resp.setMinDelay(data.getMinDelay());
			resp.setMinDelayVaration(data.getMinDelayVaration());
			resp.setSTDDelay(data.getSTDDelay());
			resp.setSTDDelayVaration(data.getSTDDelayVaration());
			resp.setThroughput(data.getThroughput());
		}
		return resp;
	}
	
	
	
	static DCSocketServer socketserver = null;
	
	public static void start(DCSocketServer socketServer) {
		//启动接收方
		ThroughputUDPServer.getInstance()._start();

		socketserver = socketServer;
		
		PPPackageManager.getInstance().startRun();
		SimpleTestManager.getInstance().startRun();
		System.out.println("throughput is ok");
	}
	public static void main(String[] args) {
		InnerSocketServer.start();
		start(InnerSocketServer.getSocketServer());
		
		System.out.println("ok");
		try {
			// Sleeps 1,000,000 ms, about 16.7 minutes, keeping the process alive while the started
			// servers run.
			Thread.sleep(1000000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}

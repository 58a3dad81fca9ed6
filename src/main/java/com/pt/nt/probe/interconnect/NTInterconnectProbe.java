/*
 * Runs an interconnect test as a traceroute to the task's target IP and repackages the traceroute
 * report as an interconnect report. testTraceroute builds a traceroute task with fixed settings
 * and runs NTTraceRouteProbe. runInterconnectTest then copies the measured values across and adds
 * the router type from the interconnect task itself.
 */
package com.pt.nt.probe.interconnect;

import com.hongganju.communication.data.peerTask.nt.NTInterconnectTask;
import com.hongganju.communication.data.peerTask.nt.NTTraceRouteTask;
import com.hongganju.communication.data.reportData.nt.NTInterconnectReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.hongganju.communication.data.reportData.nt.NTTracerouteReportData;
import com.pt.nt.probe.traceroute.NTTraceRouteProbe;

public class NTInterconnectProbe {
	public NTInterconnectReportData runInterconnectTest(NTInterconnectTask task) {
		NTInterconnectReportData result = new NTInterconnectReportData();
		try {
			NTTracerouteReportData data = this.testTraceroute(task);
			result.setAvgDelay(data.getAvgDelay());
			result.setAvgDelayVaration(data.getAvgDelayVaration());
			result.setAvgLoss(data.getAvgLoss());
			result.setErrorCode(data.getErrorCode());
			result.setErrorDescription(data.getErrorDescription());
			result.setHops(data.getHops());
			result.setLostPackage(data.getLostPackage());
			result.setRouterType(task.getRouterType());
			result.setTestResult(data.getTestResult());
			result.setTracerouteItems(data.getTracerouteItems());
			result.setTargetPeerId(data.getTargetPeerId());
			result.setTargetPeerIp(data.getTargetPeerIp());
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			result.setTestResult(NTReportDataBase.TEST_FAIL);
			result.setErrorDescription(e.getMessage());
			return result;
		}
	}
	
	private NTTracerouteReportData testTraceroute(NTInterconnectTask interconnectTask) {
		NTTraceRouteTask task = new NTTraceRouteTask();
		NTTraceRouteProbe probe = new NTTraceRouteProbe();
		// These settings are constants, not taken from the interconnect task; only the target IP
		// comes from it.
		task.setMaxHops(30);
		task.setOverTime("30");
		task.setPackageIntervalPerHop(1);
		task.setPackagePerHop(3);
		task.setProtocolType(1);
		task.setTestTime(20);
		task.setTOS(10);
		task.setDataLength(100);
		task.setSimplePathAlgorithm(true);
		task.setHopTimeout(400);
		return probe.runTest(task, interconnectTask.getTargetIp());
	}
}

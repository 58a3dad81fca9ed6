/*
 * Runs one DHCP transaction and fills a report from it. The caller blocks on this object until the
 * transaction notifies or the wait bound passes, then stops the transaction and reads its fields.
 */
package com.pt.nt.probe.dhcp;

import com.hongganju.communication.data.peerTask.nt.NTDHCPTask;
import com.hongganju.communication.data.reportData.nt.NTDHCPReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.pt.nt.probe.dhcp.transaction.DHCPSenderTimer;
import com.pt.nt.probe.dhcp.transaction.DHCPTransaction;

import org.apache.log4j.Logger;

/**
 * DHCP测试：广播DISCOVER，收OFFER后REQUEST，收ACK结束；每一步5秒超时
 */
public class NTDHCPProbe {
	
	static Logger logger = Logger.getLogger(NTDHCPProbe.class);

	public NTDHCPReportData runTest(NTDHCPTask task) {
		NTDHCPReportData report = new NTDHCPReportData();
		DHCPTransaction tran = new DHCPTransaction();
		tran.synObj = this;
		// 由收到ACK或事务超时唤醒
		synchronized (this) {
			// The transaction starts while this thread holds the monitor, so a notify from it
			// cannot come before the wait below and be lost.
			tran.startTransaction();
			try {
				// The bound covers two TIME_OUT steps plus one second; a notify or a spurious wake
				// ends the wait sooner.
				wait(2 * DHCPSenderTimer.TIME_OUT + 1000);
			} catch (InterruptedException e) {
				logger.error(e.getMessage());
			}
		}
		tran.stopTransaction();
		
		report.setAssignIP(tran.assignIP);
		report.setDnsServerIP(tran.DNSServerIP);
		report.setGatewayIP(tran.gatewayIP);
		report.setSubnetMask(tran.subnetMask);
		if (tran.offerTime > 0) {
			report.setOfferTime((int) (tran.offerTime - tran.startTime));
		}
		if (tran.success) {
			report.setDhcpServerIP(tran.DHCPServerIP);
			report.setAckTime((int) (tran.ackTime - tran.offerTime));
			report.setTotalTime((int) (tran.ackTime - tran.startTime));
			report.setTestResult(NTReportDataBase.TEST_SUCCESS);
		} else {
			report.setTestResult(NTReportDataBase.TEST_TIMEOUT);
			// Tells which step failed: an OFFER arrived but no ACK, or nothing arrived at all.
			report.setErrorDescription(tran.offerTime > 0 ? "no DHCPACK" : "no DHCPOFFER");
		}
		logger.debug("DHCP result " + tran.success + " ip=" + tran.assignIP + " server=" + tran.DHCPServerIP);
		return report;
	}
}

/*
 * Runs one SMTP probe: a task missing the server, port or sender name gets error code 90 and a
 * failed result, otherwise SMTPAgent.sendOneEmail sends the mail and its report is returned, and
 * an exception from the send gives error code 10 with the exception message.
 */
package com.pt.nt.probe.smtp;

import com.hongganju.communication.data.peerTask.nt.NTSMTPTask;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.hongganju.communication.data.reportData.nt.NTSMTPReportData;
import com.pt.nt.util.SMTPAgent;

public class NTSMTPProbe {
	public NTSMTPReportData runTest(NTSMTPTask task) {
		NTSMTPReportData report = new NTSMTPReportData();
		// The report starts as failed, so each early return below reports failure.
		report.setTestResult((NTReportDataBase.TEST_FAIL));
		
		if (task.getSenderEmailServer() == null) {
			report.setErrorCode("90");
			report.setErrorDescription("emailServer is null");
			return report;
		}
		
		if (task.getSenderEmailServerPort() == null) {
			report.setErrorCode("90");
			report.setErrorDescription("emailServer port is null");
			return report;
		}

		if (task.getSenderName() == null) {
			report.setErrorCode("90");
			report.setErrorDescription("sender name is null");
			return report;
		}

		try {
			report = SMTPAgent.sendOneEmail(task);
		} catch (Exception e) {
			e.printStackTrace();
			// Here report is still the failed one made above, because the assignment in the try
			// did not complete.
			report.setErrorCode("10");
			report.setErrorDescription(e.getMessage());
		}
		return report;
	}
}

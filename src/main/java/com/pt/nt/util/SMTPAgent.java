/*
 * Wraps EmailAgent.sendOneEmail so that messaging and I/O failures still produce a report marked
 * as failed, with an error code and description, instead of an exception.
 */
package com.pt.nt.util;

import com.hongganju.communication.data.peerTask.nt.NTSMTPTask;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.hongganju.communication.data.reportData.nt.NTSMTPReportData;
import javax.mail.MessagingException;

import java.io.IOException;

/**
 * 
 * SMTP agent
 *
 */
public class SMTPAgent {
	
	public static NTSMTPReportData sendOneEmail(NTSMTPTask task) {
		NTSMTPReportData pr = new NTSMTPReportData();
		// Preset to fail so both catch paths return a failed report; on success this object is
		// discarded and EmailAgent's own report is returned.
		pr.setTestResult(NTReportDataBase.TEST_FAIL);
		
		try {
			return EmailAgent.sendOneEmail(task);
		} catch (MessagingException e) {
			pr.setEmailAddress(task.getSenderName());
            // Only the exact message "Connect failed" maps to code 30 with the server port; any
            // other MessagingException, including one with a null message, gets code 40.
            if (e.getMessage() != null && e.getMessage().equals("Connect failed")) {
                pr.setErrorCode("30");
                pr.setErrorDescription("port:" + task.getSenderEmailServerPort() + " connect failed");
            } else {
                pr.setErrorCode("40");
                pr.setErrorDescription(e.getMessage());
            }
		} catch (IOException ioe) {
			// Unlike the messaging branch, the I/O branch leaves the email address unset.
			pr.setErrorCode("50");
			pr.setErrorDescription(ioe.getMessage());
			ioe.printStackTrace();
		}
		
		return pr;
	}

}

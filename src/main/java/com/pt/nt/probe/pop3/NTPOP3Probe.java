/*
 * Checks that a POP3 task names a server, a port and a receiver, then hands it to POP3Agent to
 * fetch one email and returns that agent's report unchanged; any failure comes back as a report
 * built here.
 */
package com.pt.nt.probe.pop3;

import com.hongganju.communication.data.peerTask.nt.NTPOP3Task;
import com.hongganju.communication.data.reportData.nt.NTPOP3ReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.pt.nt.util.POP3Agent;

public class NTPOP3Probe {

	public NTPOP3Probe(){
		
	}
	
	public NTPOP3ReportData runTest(NTPOP3Task task){
		NTPOP3ReportData ret = new NTPOP3ReportData();
		// Set first so every early return below is a failure; the task itself must not be null.
		ret.setTestResult(NTReportDataBase.TEST_FAIL);
		if( task.getEmailServer() == null){
			ret.setErrorCode("90");
			ret.setErrorDescription("emailServer is null");
			return ret;
		}
		if( task.getEmailServerPort() == null){
			ret.setErrorCode("90");
			ret.setErrorDescription("emailServer port is null");
			return ret;
		}
		if( task.getReceiverName() == null ){
			ret.setErrorCode("90");
			ret.setErrorDescription("receiver name is null");
			return ret;
		}
		try {
			return POP3Agent.receiveOneEmail(task);
		} catch (Exception e) {
			e.printStackTrace();
			ret.setErrorCode("10");
			ret.setErrorDescription(e.getMessage());
			return ret;
		} 
	}
	
}

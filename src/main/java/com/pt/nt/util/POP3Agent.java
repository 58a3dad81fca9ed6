/*
 * Wraps EmailAgent.receiveOneEmail() so the caller gets a report instead of a checked exception. A
 * MessagingException with the exact message "Connect failed" gives code "30". Any other
 * MessagingException gives "40", and an IOException gives "50".
 */
package com.pt.nt.util;

import com.hongganju.communication.data.peerTask.nt.NTPOP3Task;
import com.hongganju.communication.data.reportData.nt.NTPOP3ReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import javax.mail.MessagingException;

import java.io.IOException;

/**
 * POP3Agent控制类
 */
public class POP3Agent {
    
	
	/**
	 * pop3收一封信
	 * 因为错误可能是芜长道短的一堆，所以这里捕获一些能区分的异常
	 * @param param pop3的参数
	 * @return 结果报告
	 */
	public static NTPOP3ReportData receiveOneEmail(NTPOP3Task param) {
		
		// Prefilled as a failure and returned only when an exception escapes the call.
		NTPOP3ReportData data = new NTPOP3ReportData();
		data.setTestResult(NTReportDataBase.TEST_FAIL);
		try {
			// A null task is passed through and comes back as null.
			return EmailAgent.receiveOneEmail(param);
		} catch (MessagingException e) {
			data.setEmailAddress(param.getReceiverName());
			if(e.getMessage() != null && e.getMessage().equals("Connect failed")){
				data.setErrorCode("30");
				data.setErrorDescription("port:" + param.getEmailServerPort() + " connect failed");
			}else{
				data.setErrorCode("40");
				data.setErrorDescription(e.getMessage());
			}
		}  catch (IOException e) { 
			data.setErrorCode("50");
			data.setErrorDescription(e.getMessage());
			e.printStackTrace(); 
		}
		return data;
    }
    
}

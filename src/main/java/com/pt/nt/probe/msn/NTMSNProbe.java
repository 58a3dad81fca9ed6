/*
 * Adapts an MSN task to HMsnAgent and converts its MSNTestResult into an NTMSNReportData. The
 * task's sender credentials build the agent, and the receiver, content and send flag go to
 * runTest. Each timing is copied across, with the contact-list time reported as the
 * download-friends time. Any exception becomes TEST_FAIL with its message.
 */
package com.pt.nt.probe.msn;

import com.hongganju.communication.data.peerTask.nt.NTMSNTask;
import com.hongganju.communication.data.reportData.nt.NTMSNReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;

public class NTMSNProbe {

	public NTMSNReportData runMSNTest(NTMSNTask task)
	{        
		NTMSNReportData result = new NTMSNReportData();
		result.setTestResult(NTReportDataBase.TEST_FAIL);
		try {
			HMsnAgent agent = new HMsnAgent(task.getSenderEmail(),task.getSenderPassword());
			MSNTestResult ret = agent.runTest(task.getReceiverEmail(), task.getContent(), task.getSendContent());
			result.setConnectime(ret.getConnectTime());
			result.setCreateSwitchboardTime(ret.getCreateSwitchboardTime());
			result.setDownloadFriendsTime(ret.getInitCompleteTime());
			result.setErrorDescription(ret.getErrorDescription());
			result.setLoginTime(ret.getLoginTime());
			result.setSendMsgTime(ret.getSendMsgTime());
			result.setTestResult(ret.getResult());
			result.setTotalTime(ret.getTotalTime());
		}catch(Exception e) {
			result.setTestResult(NTReportDataBase.TEST_FAIL);
			result.setErrorDescription(e.getMessage());
		}
        return result;
	}
}

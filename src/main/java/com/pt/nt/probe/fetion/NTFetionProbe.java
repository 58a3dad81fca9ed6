/*
 * Runs one messaging test from a task and converts the agent's public fields into a report,
 * casting each long time to int. The result starts as failed, then takes the agent's status, and
 * is forced back to failed whenever an error description is present.
 */
package com.pt.nt.probe.fetion;

import com.hongganju.communication.data.peerTask.nt.NTFetionTask;
import com.hongganju.communication.data.reportData.nt.NTFetionReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;

public class NTFetionProbe {

	public NTFetionReportData runFetionTest(NTFetionTask task)
	{
		NTFetionReportData result=new NTFetionReportData();
		result.setTestResult(NTReportDataBase.TEST_FAIL);
		
		FetionAgent agent=new FetionAgent(task.getSenderPhone(),task.getSenderPassword());
		
		// getSendContent is passed as isSendMsg, so only a value of 1 makes the agent send the
		// message.
		agent.runTest(task.getReceiverPhone(), task.getContent(),task.getSendContent());
		
		result.setDebugInfo(agent.sendInfo);
		
		//与服务器建立连接时间
		result.setConnectime((int)agent.connectTime);
		//服务器返回下载所有好友的时间
		result.setDownloadFriendsTime((int)agent.downloadFriendsTime);
		//设置错误描述
		result.setErrorDescription(agent.errMessage);
		//设置登录服务器时间
		result.setLoginTime((int)agent.loginTime);
		//设置发送消息时间
		result.setSendMsgTime((int)agent.sendMsgTime);
		//设置测试结果
		result.setTestResult(agent.sccess);
		//设置总共功能时间
		result.setTotalTime((int)agent.totalTime);
		
		//如果返回的错误描述不为空，则返回测试失败
		if(result.getErrorDescription()!=null)
		{
			result.setTestResult(NTReportDataBase.TEST_FAIL);
		}			 
		
		return result;
	}
	
}

/*
 * Runs a CDN network test task once. proceed builds a fresh report preset to OK and lets
 * CDNActionUtil fill it, and getResp returns that report, which stays null until proceed has run.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.CDNNetTestTask;
import com.hongganju.communication.data.reportData.CDNNetReportData;
import com.pt.client.conf.ErrorCodeDef;

import org.apache.log4j.Logger;

/**
 * handle CDNNetTestTask
 * 
 */

public class CDNNetWorkTaskAction
{

	static Logger	logger	= Logger.getLogger(CDNNetWorkTaskAction.class);

	CDNNetTestTask	task;

	CDNNetReportData			resp;

	public CDNNetWorkTaskAction(CDNNetTestTask task)
	{
		this.task = task;

	}



	// this function never throw exception
	public void proceed() throws Exception
	{
		resp = new CDNNetReportData();
		resp.setErrorCode(ErrorCodeDef.OK);

		try {
			// Any exception from the checks, such as a non-numeric port, is printed and changes
			// the code to UNKNOWN_ERROR; a bad URL instead leaves the URL_ERROR set by the callee.
			CDNActionUtil.fillDataUrlTest(task, resp);
		} catch (Exception nouse) {
			nouse.printStackTrace();
			resp.setErrorCode(ErrorCodeDef.UNKNOWN_ERROR);
		}
		
	}

	public CDNNetTestTask getTask(){
		return task;
	}
	
	public CDNNetReportData getResp(){
		return resp;
	}
}

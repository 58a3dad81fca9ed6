package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.NetTestTask;
import com.hongganju.communication.data.reportData.NetReportData;
import com.pt.client.conf.ErrorCodeDef;

import org.apache.log4j.Logger;

/**
 * Fills a URL test report for the task.
 */
public class NetWorkTaskAction {
	static Logger logger = Logger.getLogger(NetWorkTaskAction.class);
	NetTestTask task;
	NetReportData resp;
	public NetWorkTaskAction(NetTestTask task){
		this.task = task;
	}
	public void proceed()throws Exception{
		resp = new NetReportData();
		// The report starts as OK; if filling throws, the partly filled report is still kept and
		// reported as an unknown error.
		resp.setErrorCode(ErrorCodeDef.OK);
		try{
			ActionUtil.fillDataUrlTest(task,resp);
		}catch(Exception nouse){
			nouse.printStackTrace();
			resp.setErrorCode(ErrorCodeDef.UNKNOWN_ERROR);
		}
	}
	public NetTestTask getTask() {
		return task;
	}
	public NetReportData getResp() {
		return resp;
	}
	
}

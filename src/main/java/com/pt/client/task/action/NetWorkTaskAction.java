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
		// the error code is not changed here.
		resp.setErrorCode(ErrorCodeDef.OK);
		try{
			ActionUtil.fillDataUrlTest(task,resp);
		}catch(Exception nouse){
			nouse.printStackTrace();
		}
	}
	public NetTestTask getTask() {
		return task;
	}
	public NetReportData getResp() {
		return resp;
	}
	
}

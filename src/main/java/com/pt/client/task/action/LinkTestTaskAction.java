/*
 * Builds a link test report: proceed creates a LinkReportData marked OK, fills it from the task
 * through ActionUtil.fillDataUrlTest, and downgrades it to UNKNOWN_ERROR when the nslookup result
 * reads "0".
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.LinkTestTask;
import com.hongganju.communication.data.peerTask.NetTestTask;
import com.hongganju.communication.data.reportData.LinkReportData;
import com.hongganju.communication.data.reportData.NetReportData;
import com.pt.client.conf.ErrorCodeDef;

import org.apache.log4j.Logger;

public class LinkTestTaskAction {
	
	static Logger logger = Logger.getLogger(NetWorkTaskAction.class);
	
	LinkTestTask task;
	/**
	 * Null until proceed runs.
	 */
	LinkReportData resp;
	
	public LinkTestTaskAction(LinkTestTask task){
		this.task = task;
	}
	
	/**
	 * 调用paramter的setXXX方法，填充返回值的参数
	 * @throws Exception
	 */
    public void proceed() throws Exception
    {
      	resp = new LinkReportData();
      	resp.setErrorCode(ErrorCodeDef.OK);
      	
      	// A failure while filling is printed and reported as an unknown error; the fields filled
      	// before it are kept.
      	try{
			ActionUtil.fillDataUrlTest(task, resp);
      	}catch(Exception nouse){
      		nouse.printStackTrace();
      		resp.setErrorCode(ErrorCodeDef.UNKNOWN_ERROR);
      	}
		
		// An nslookup result of exactly "0" counts as failure even when filling succeeded; null or
		// any other value leaves the code unchanged.
		if ("0".equals(resp.getNslookupResult())){
			resp.setErrorCode(ErrorCodeDef.UNKNOWN_ERROR);
		}
    }

	/**
	 * Returns the task under its NetTestTask type.
	 */
	public NetTestTask getTask() {
		return task;
	}

	public NetReportData getResp() {
		return resp;
	}

}

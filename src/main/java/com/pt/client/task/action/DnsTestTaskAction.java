/*
 * Builds a DNS test report: proceed creates a DNSReportData marked OK, fills it from the task
 * through ActionUtil.fillDataUrlTest, and then downgrades it to UNKNOWN_ERROR when the ping result
 * reads "0".
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.DNSTestTask;
import com.hongganju.communication.data.peerTask.NetTestTask;
import com.hongganju.communication.data.reportData.DNSReportData;
import com.hongganju.communication.data.reportData.NetReportData;
import com.pt.client.conf.ErrorCodeDef;

import org.apache.log4j.Logger;

public class DnsTestTaskAction {
	
	static Logger logger = Logger.getLogger(NetWorkTaskAction.class);
	
	DNSTestTask task;
	/**
	 * Null until proceed runs.
	 */
	DNSReportData resp;
	
	public DnsTestTaskAction(DNSTestTask task){
		this.task = task;
	}
	
	/**
	 * 调用paramter的setXXX方法，填充返回值的参数
	 * @throws Exception
	 */
    public void proceed() throws Exception
    {
      	resp = new DNSReportData();
      	resp.setErrorCode(ErrorCodeDef.OK);
      	
      	// A failure while filling is printed and reported as an unknown error.
      	try{
			ActionUtil.fillDataUrlTest(task, resp);
      	}catch(Exception nouse){
      		nouse.printStackTrace();
      		resp.setErrorCode(ErrorCodeDef.UNKNOWN_ERROR);
      	}
		
		// A ping result of exactly "0" counts as failure even when filling succeeded; null or any
		// other value leaves the code as set.
		if ("0".equals(resp.getPingResult())){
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

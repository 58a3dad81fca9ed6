/*
 * Runs an FLV test through the shared BrowserIEThread and records which browser handled it. start
 * creates a report marked OK, then proceed hands the task to that thread only on Windows while it
 * is running, and then sets a browser version string. ActionUtil.fillDataUrlTest then adds data
 * from the task.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.FlvTestTask;
import com.hongganju.communication.data.reportData.FlvReportData;
import com.pt.client.conf.ErrorCodeDef;
import com.pt.client.ie.IEBrowserG;
import com.pt.http.HostSetting;

import lotusroots.algorithms.util.SystemUtil;

import org.apache.log4j.Logger;

public class FlvTaskAction {
	
	static Logger logger = Logger.getLogger(FlvTaskAction.class);
	
	FlvTestTask task;
	FlvReportData resp;
	
	public FlvTaskAction(FlvTestTask task){
		this.task = task;
	}
	
	public void start() throws Exception{
		resp = new FlvReportData();
		resp.setErrorCode(ErrorCodeDef.OK);
		
		this.proceed();
		
		ActionUtil.fillDataUrlTest(task, resp);
	}
	
	
    private void proceed() throws Exception{
    	
    	// Host overrides are cleared and none are added here.
    	HostSetting.clear();

		SystemUtil.OsInfo oi = SystemUtil.OsInfo.getOsInf();
		
		// The OS name test is a case-insensitive substring match on "win".
		if (oi.getOsName().toLowerCase().indexOf("win")>=0 && BrowserIEThread.getInstance().isRunning()){
			BrowserIEThread bit =  BrowserIEThread.getInstance();
			// overTime is parsed as an integer and passed as the run's time limit; a non-numeric
			// value throws.
			bit.runTask(task, resp, Integer.valueOf(task.getOverTime()));
			
			int version = IEBrowserG.getIeVersion(); 
			// A version of zero or less is reported as "iexplorer unknown".
			if (version > 0){
				resp.setBrowserVersion("iexplorer " +version);
			}else{
				resp.setBrowserVersion("iexplorer unknown");
			}
		}else{
			// On this path no test runs here; only the browser label is set.
			resp.setBrowserVersion("hbrowser 2.6");
		}
		
    }

	public FlvTestTask getTask() {
		return task;
	}

	public FlvReportData getResp() {
		return resp;
	}

}

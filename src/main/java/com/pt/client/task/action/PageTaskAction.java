/*
 * Runs a page-load test and builds its PageReportData. start resets the shared host mappings and,
 * on Windows, swaps in the task's custom host file for IE. It then loads the page, fills URL-test
 * data and computes page statistics, restoring the host file in a finally block even when a step
 * throws. The private proceed picks the browser: the IE thread when on Windows, that thread is
 * running and the browser type contains "ie"; otherwise the default browser, with the custom hosts
 * added to HostSetting.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.PageTestTask;
import com.hongganju.communication.data.reportData.PageReportData;
import com.pt.client.conf.ErrorCodeDef;
import com.pt.client.ie.IEBrowserG;
import com.pt.client.net.tool.DnsServers;
import com.pt.http.HostSetting;

import java.net.URL;
import java.util.List;

import lotusroots.algorithms.common.Pair;
import lotusroots.algorithms.util.SystemUtil;

import org.apache.log4j.Logger;

public class PageTaskAction {
	static Logger logger = Logger.getLogger(PageTaskAction.class);
	PageTestTask task;
	PageReportData resp;
	
	public PageTaskAction(PageTestTask task){
		this.task = task;
	}
	
	public void start()throws Exception{
		resp = new PageReportData();
		resp.setErrorCode(ErrorCodeDef.OK);
		
		HostSetting.clear();
		//替换IE的host自定义文件
		if(task.getCustomHostFile()!=null&&!task.getCustomHostFile().isEmpty()&&SystemUtil.OsInfo.getOsInf().getOsName().toLowerCase().indexOf("win") >= 0){
			IEBrowserG.replaceHostFile(task.getCustomHostFile());
		}
		try{
			proceed();
			ActionUtil.fillDataUrlTest(task,resp);
			ActionUtil.calPageReportStats(resp);
		}finally{
			//恢复IE的host自定义文件
			if(task.getCustomHostFile()!=null&&!task.getCustomHostFile().isEmpty()&&SystemUtil.OsInfo.getOsInf().getOsName().toLowerCase().indexOf("win") >= 0){
				IEBrowserG.restoreHostFile();
			}
		}
	}

	/**
	 * A malformed task URL throws here, before any browser runs.
	 */
	private void proceed() throws Exception{
		final URL orgurl = new URL(task.getURL());
		
		// 填充CName
		resp.setCname( DnsServers.getCnames( orgurl.getHost() ) );
		// The default type "hbrowser" contains no "ie", so an unset type always takes the default
		// browser.
		String bt = "hbrowser";
		if(task.getBrowserType()!=null){
			bt = task.getBrowserType().toLowerCase();
		}
		
		SystemUtil.OsInfo oi = SystemUtil.OsInfo.getOsInf();
		if( oi.getOsName().toLowerCase().indexOf("win") >= 0&&BrowserIEThread.getInstance().isRunning()
				&&bt.indexOf("ie")>=0){
			BrowserIEThread bit = BrowserIEThread.getInstance();
			bit.runTask(task, resp, Integer.valueOf(task.getOverTime()));
			int version = IEBrowserG.getIeVersion();
			if(version>0)
				resp.setBrowserVersion( "iexplorer "+version );
			else
				resp.setBrowserVersion( "iexplorer unknown" );
		}else{
			if(task.getCustomHostFile()!=null){
				// Each split pair is passed to HostSetting.add with its value first and its key
				// second.
				List<Pair<String, String>> hosts = ActionUtil.split(task.getCustomHostFile()," ");
				for(Pair<String, String> h:hosts){
					HostSetting.add(h.getValue(), h.getKey());
				}
			}
			BrowserDefault.dealPageTask( task, resp);
			resp.setBrowserVersion( "hbrowser 2.6" );
		}
	}

	public PageTestTask getTask() {
		return task;
	}

	public PageReportData getResp() {
		return resp;
	}
	
}

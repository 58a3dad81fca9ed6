/*
 * Runs a CDN page test through one of two browsers and fills a page report. start resets
 * HostSetting and records CNAMEs. On Windows, with the IE thread running and a browser type
 * containing "ie", it swaps in the task's custom hosts file around the IE run; otherwise it loads
 * the custom hosts into HostSetting and uses the default browser. In both paths the network checks
 * run after the page load, so they see the error code the load left. getResp returns null before
 * start runs.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.CDNPageTestTask;
import com.hongganju.communication.data.reportData.CDNPageReportData;
import com.pt.client.conf.ErrorCodeDef;
import com.pt.client.ie.IEBrowserG;
import com.pt.client.net.tool.DnsServers;
import com.pt.http.HostSetting;

import java.net.URL;
import java.util.List;

import lotusroots.algorithms.common.Pair;
import lotusroots.algorithms.util.SystemUtil;

import org.apache.log4j.Logger;

/**
 * handle CDNPageTestTask
 * 
 */

public class CDNPageTaskAction
{

	static Logger		logger	= Logger.getLogger(CDNPageTaskAction.class);

	CDNPageTestTask	task;

	CDNPageReportData	resp;

	public CDNPageTaskAction(CDNPageTestTask task)
	{
		this.task = task;
		
	}

	public void start() throws Exception
	{
		resp = new CDNPageReportData();
		resp.setErrorCode(ErrorCodeDef.OK);
		// Cleared before this task's host entries are added in the default branch.
		HostSetting.clear();
		
		URL orgurl = new URL(task.getURL());
		resp.setCname(DnsServers.getCnames(orgurl.getHost()));
		
		// A missing browser type falls back to "firefox", which never matches the IE branch.
		String bt = "firefox";
		if(task.getBrowserType() != null){
			bt = task.getBrowserType().toLowerCase();
		}
		
		SystemUtil.OsInfo oi = SystemUtil.OsInfo.getOsInf();
		if(oi.getOsName().toLowerCase().indexOf("win") >= 0
				&& BrowserIEThread.getInstance().isRunning()
				&& bt.indexOf("ie") >= 0){
			
			// replace the system host file with customerHostfile;
			if(task.getCustomHostFile() != null && !task.getCustomHostFile().isEmpty())
				IEBrowserG.replaceHostFile(task.getCustomHostFile());
			
			try {
				BrowserIEThread bit = BrowserIEThread.getInstance();
				// A null or non-numeric timeout makes Integer.valueOf throw, but the finally block
				// still restores the hosts file before the exception leaves start.
				bit.runTask(task, resp, Integer.valueOf(task.getOverTime()));
				
				CDNActionUtil.fillDataUrlTest(task, resp);
			} finally {
				// restore the system host file, even when the run throws
				if(task.getCustomHostFile() != null && !task.getCustomHostFile().isEmpty())
					IEBrowserG.restoreHostFile();
			}
			
			int version = IEBrowserG.getIeVersion();
			if(version > 0)
				resp.setBrowserVersion("iexplorer " + version);
			else
				resp.setBrowserVersion("iexplorer unknown");
		}else{

			if(task.getCustomHostFile() != null){
				// The first token of each line becomes the key and the rest becomes the value, and
				// HostSetting.add receives them in reverse order. A line "ip host" calls add(host,
				// ip), which fillDataUrlTest later looks up by host to find the POP IP; an empty
				// string adds nothing.
				List<Pair<String, String>> hosts = CDNActionUtil.split(task.getCustomHostFile(), " ");
				for(Pair<String, String> h: hosts){
					HostSetting.add(h.getValue(), h.getKey());
				}
			}
			
			BrowserDefault.dealCDNPageTask(task, resp);
			CDNActionUtil.fillDataUrlTest(task, resp);
			
			resp.setBrowserVersion("hbrowser 2.6");
		}
	}
	

	public CDNPageTestTask getTask()
	{
		return task;
	}

	public CDNPageReportData getResp()
	{
		return resp;
	}

	
}

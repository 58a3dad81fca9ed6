/*
 * Declares one entry point for each IPTV and VOD test kind, all taking an IPTVSwitchTestTask.
 * Every method ignores its task and returns null, so a caller gets no report object from any of
 * them.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.iptv.IPTVSwitchTestTask;
import com.hongganju.communication.data.reportData.iptv.EPGReportData;
import com.hongganju.communication.data.reportData.iptv.IPTVReportData;
import com.hongganju.communication.data.reportData.iptv.IPTVStartupReportData;
import com.hongganju.communication.data.reportData.iptv.IPTVSwitchReportData;
import com.hongganju.communication.data.reportData.iptv.VODReportData;
import com.hongganju.communication.data.reportData.iptv.VODSwitchReportData;

public class IPTVAction {

	public EPGReportData testIPTVEPG(IPTVSwitchTestTask task) {
		
		return null;
	}

	public IPTVStartupReportData testIPTVStartup(IPTVSwitchTestTask task) {
		
		return null;
	}

	public IPTVReportData testIPTV(IPTVSwitchTestTask task) {
		
		return null;
	}
	
	public IPTVSwitchReportData testIPTVSwitch(IPTVSwitchTestTask task) {
		
		return null;
	}


	/**
	 * The VOD tests take the same IPTVSwitchTestTask type as the IPTV ones.
	 */
	public VODReportData testVOD(IPTVSwitchTestTask task){
		
		return null;
	}
	
	public VODSwitchReportData testVODSwitch(IPTVSwitchTestTask task){
		
		return null;
	}
}

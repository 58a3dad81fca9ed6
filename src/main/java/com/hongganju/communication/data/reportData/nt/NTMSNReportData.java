/*
 * Records the connect, login, friend download, switchboard creation, message send and total times
 * of one test of this kind, on top of the shared NT result fields.
 */
package com.hongganju.communication.data.reportData.nt;

public class NTMSNReportData extends NTReportDataBase {
	private static final long serialVersionUID = 1L;
	/**
	 * These are primitive ints, so each time reads 0 until its setter runs; no getter here reads
	 * them back.
	 */
	private int connectime;
	private int createSwitchboardTime;
	private int downloadFriendsTime;
	private int loginTime;
	private int sendMsgTime;
	private int totalTime;

	public void setConnectime(int connectime) {
		this.connectime = connectime;
	}

	public void setCreateSwitchboardTime(int createSwitchboardTime) {
		this.createSwitchboardTime = createSwitchboardTime;
	}

	public void setDownloadFriendsTime(int downloadFriendsTime) {
		this.downloadFriendsTime = downloadFriendsTime;
	}

	public void setLoginTime(int loginTime) {
		this.loginTime = loginTime;
	}

	public void setSendMsgTime(int sendMsgTime) {
		this.sendMsgTime = sendMsgTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}
}

/*
 * Records the connect, login, friend-list download, message send and total times of one test of
 * this kind, plus free-form debug text.
 */
package com.hongganju.communication.data.reportData.nt;

public class NTFetionReportData extends NTReportDataBase {
	private static final long serialVersionUID = 1L;
	/**
	 * All time fields are primitive ints, so an unset time reads as 0 rather than null.
	 */
	private int connectime;
	private String debugInfo;
	private int downloadFriendsTime;
	private int loginTime;
	private int sendMsgTime;
	private int totalTime;

	public void setConnectime(int connectime) {
		this.connectime = connectime;
	}

	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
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

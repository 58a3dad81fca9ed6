/*
 * Holds the outcome of one HMsnAgent.runTest. result takes the NTReportDataBase test codes, and
 * the time fields are milliseconds, except that connectTime is -1 when the TCP connect failed.
 * runTest raises the login and contact download times to at least 1, and sets totalTime to
 * loginTime plus initCompleteTime plus sendMsgTime. errorDescription holds the failure message.
 */
package com.pt.nt.probe.msn;

public class MSNTestResult {
	private int result;
	private int connectTime;
	private int loginTime;
	private int initCompleteTime;
	private int createSwitchboardTime;
	private int sendMsgTime;
	private int totalTime;
	private String errorDescription;
	
	public int getTotalTime() {
		return totalTime;
	}
	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}
	public int getConnectTime() {
		return connectTime;
	}
	public void setConnectTime(int connectTime) {
		this.connectTime = connectTime;
	}
	public int getInitCompleteTime() {
		return initCompleteTime;
	}
	public void setInitCompleteTime(int initCompleteTime) {
		this.initCompleteTime = initCompleteTime;
	}
	public int getCreateSwitchboardTime() {
		return createSwitchboardTime;
	}
	public void setCreateSwitchboardTime(int createSwitchboardTime) {
		this.createSwitchboardTime = createSwitchboardTime;
	}
	public String getErrorDescription() {
		return errorDescription;
	}
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(int loginTime) {
		this.loginTime = loginTime;
	}
	public int getSendMsgTime() {
		return sendMsgTime;
	}
	public void setSendMsgTime(int sendMsgTime) {
		this.sendMsgTime = sendMsgTime;
	}
	
}

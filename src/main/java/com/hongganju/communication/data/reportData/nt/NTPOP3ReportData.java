/*
 * Records one POP3 test against a mail server: DNS, connect, first-byte and total times, download
 * speed, the mailbox address, the server IP and an error code.
 */
package com.hongganju.communication.data.reportData.nt;

public class NTPOP3ReportData extends NTReportDataBase {
	private static final long serialVersionUID = 1L;
	/**
	 * This is the only boxed and readable field: dnsTime may be null when unset, while the
	 * primitive times beside it default to 0 and downSpeed to 0.0.
	 */
	private Integer dnsTime;
	private int connectTime;
	private float downSpeed;
	private String emailAddress;
	private String errorCode;
	private int firstByteTime;
	private String serverIP;
	private int totalTime;

	public Integer getDnsTime() {
		return dnsTime;
	}

	public void setDnsTime(Integer dnsTime) {
		this.dnsTime = dnsTime;
	}

	public void setConnectTime(int connectTime) {
		this.connectTime = connectTime;
	}

	public void setDownSpeed(float downSpeed) {
		this.downSpeed = downSpeed;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setFirstByteTime(int firstByteTime) {
		this.firstByteTime = firstByteTime;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}
}

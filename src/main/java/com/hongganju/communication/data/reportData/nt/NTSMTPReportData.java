/*
 * Records one SMTP test: DNS, connect, first-byte and total times, upload speed, sender address,
 * server IP and an error code.
 */
package com.hongganju.communication.data.reportData.nt;

public class NTSMTPReportData extends NTReportDataBase {
	private static final long serialVersionUID = 1L;
	/**
	 * These three times are boxed and have getters, so null means unset; firstByteTime below is a
	 * primitive int that reads 0 instead.
	 */
	private Integer connectTime;
	private Integer dnsTime;
	private Integer totalTime;
	/**
	 * A primitive float that reads 0.0 until setUploadSpeed runs.
	 */
	private float uploadSpeed;
	private String emailAddress;
	private String errorCode;
	private int firstByteTime;
	private String serverIP;

	public Integer getConnectTime() {
		return connectTime;
	}

	public void setConnectTime(Integer connectTime) {
		this.connectTime = connectTime;
	}

	public Integer getDnsTime() {
		return dnsTime;
	}

	public void setDnsTime(Integer dnsTime) {
		this.dnsTime = dnsTime;
	}

	public Integer getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(Integer totalTime) {
		this.totalTime = totalTime;
	}

	public float getUploadSpeed() {
		return uploadSpeed;
	}

	public void setUploadSpeed(float uploadSpeed) {
		this.uploadSpeed = uploadSpeed;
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
}

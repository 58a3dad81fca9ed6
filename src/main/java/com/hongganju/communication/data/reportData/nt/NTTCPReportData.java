/*
 * Records one TCP test toward a target peer: connect time, sent-packet count, throughput, and
 * minimum, maximum, average and STD figures for both delay and delay variation.
 */
package com.hongganju.communication.data.reportData.nt;

public class NTTCPReportData extends NTReportDataBase {
	private static final long serialVersionUID = 1L;
	/**
	 * Every numeric field is primitive, so an unset value cannot be told apart from a measured 0;
	 * the similarly shaped NTThroughputReportData uses boxed Float instead.
	 */
	private float avgDelay;
	private float avgDelayVaration;
	private int connectTime;
	private float maxDelay;
	private float maxDelayVaration;
	private float minDelay;
	private float minDelayVaration;
	/**
	 * STD is kept as spelled; neither the delay statistics nor the variation statistics are
	 * computed here, only stored.
	 */
	private float STDDelay;
	private float STDDelayVaration;
	private int sendPackage;
	private String targetPeerId;
	private String targetPeerIp;
	private float throughput;

	public void setAvgDelay(float avgDelay) {
		this.avgDelay = avgDelay;
	}

	public void setAvgDelayVaration(float avgDelayVaration) {
		this.avgDelayVaration = avgDelayVaration;
	}

	public void setConnectTime(int connectTime) {
		this.connectTime = connectTime;
	}

	public void setMaxDelay(float maxDelay) {
		this.maxDelay = maxDelay;
	}

	public void setMaxDelayVaration(float maxDelayVaration) {
		this.maxDelayVaration = maxDelayVaration;
	}

	public void setMinDelay(float minDelay) {
		this.minDelay = minDelay;
	}

	public void setMinDelayVaration(float minDelayVaration) {
		this.minDelayVaration = minDelayVaration;
	}

	public void setSTDDelay(float STDDelay) {
		this.STDDelay = STDDelay;
	}

	public void setSTDDelayVaration(float STDDelayVaration) {
		this.STDDelayVaration = STDDelayVaration;
	}

	public void setSendPackage(int sendPackage) {
		this.sendPackage = sendPackage;
	}

	public void setTargetPeerId(String targetPeerId) {
		this.targetPeerId = targetPeerId;
	}

	public void setTargetPeerIp(String targetPeerIp) {
		this.targetPeerIp = targetPeerIp;
	}

	public void setThroughput(float throughput) {
		this.throughput = throughput;
	}
}

/*
 * Records one throughput test toward a target peer: maximum bandwidth, throughput, and minimum,
 * maximum, average and STD values for delay and delay variation.
 */
package com.hongganju.communication.data.reportData.nt;

public class NTThroughputReportData extends NTReportDataBase {
	private static final long serialVersionUID = 1L;
	/**
	 * The delay and throughput values are boxed Float, so null marks a value that was never set.
	 */
	private Float avgDelay;
	private Float avgDelayVaration;
	/**
	 * Unlike the Float fields, maxBandwith is a primitive int, so it reads 0 when unset and cannot
	 * be null; the setter name keeps the same spelling.
	 */
	private int maxBandwith;
	private Float maxDelay;
	private Float maxDelayVaration;
	private Float minDelay;
	private Float minDelayVaration;
	private Float STDDelay;
	private Float STDDelayVaration;
	private String targetPeerId;
	private String targetPeerIp;
	private Float throughput;

	public void setAvgDelay(Float avgDelay) {
		this.avgDelay = avgDelay;
	}

	public void setAvgDelayVaration(Float avgDelayVaration) {
		this.avgDelayVaration = avgDelayVaration;
	}

	public void setMaxBandwith(int maxBandwith) {
		this.maxBandwith = maxBandwith;
	}

	public void setMaxDelay(Float maxDelay) {
		this.maxDelay = maxDelay;
	}

	public void setMaxDelayVaration(Float maxDelayVaration) {
		this.maxDelayVaration = maxDelayVaration;
	}

	public void setMinDelay(Float minDelay) {
		this.minDelay = minDelay;
	}

	public void setMinDelayVaration(Float minDelayVaration) {
		this.minDelayVaration = minDelayVaration;
	}

	public void setSTDDelay(Float STDDelay) {
		this.STDDelay = STDDelay;
	}

	public void setSTDDelayVaration(Float STDDelayVaration) {
		this.STDDelayVaration = STDDelayVaration;
	}

	public void setTargetPeerId(String targetPeerId) {
		this.targetPeerId = targetPeerId;
	}

	public void setTargetPeerIp(String targetPeerIp) {
		this.targetPeerIp = targetPeerIp;
	}

	public void setThroughput(Float throughput) {
		this.throughput = throughput;
	}
}

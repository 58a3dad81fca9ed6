/*
 * Records one UDP test toward a target peer: sent, lost and out-of-order packet counts, average
 * loss, throughput, an error code, and minimum, maximum, average and STD values of delay and delay
 * variation. Every measured value has a getter; errorCode, outOfOrderPackages and the target
 * fields can only be set.
 */
package com.hongganju.communication.data.reportData.nt;

public class NTUDPReportData extends NTReportDataBase {
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Float and Integer fields are null until set, so readers of the getters must handle
	 * null before unboxing or a NullPointerException follows.
	 */
	private Float avgDelay;
	private Float avgDelayVaration;
	/**
	 * avgLoss, lostPackage and sendPackage are each set on their own; no ratio is computed from
	 * the counts here.
	 */
	private Float avgLoss;
	private Integer lostPackage;
	private Float maxDelay;
	private Float maxDelayVaration;
	private Float minDelay;
	private Float minDelayVaration;
	/**
	 * The STD values arrive precomputed through their setters; nothing here derives them from the
	 * minimum, maximum or average.
	 */
	private Float STDDelay;
	private Float STDDelayVaration;
	private Integer sendPackage;
	private Float throughput;
	private String errorCode;
	/**
	 * A primitive int, so it is 0 when unset; unlike the counts above it cannot be null.
	 */
	private int outOfOrderPackages;
	private String targetPeerId;
	private String targetPeerIp;

	public Float getAvgDelay() {
		return avgDelay;
	}

	public void setAvgDelay(Float avgDelay) {
		this.avgDelay = avgDelay;
	}

	public Float getAvgDelayVaration() {
		return avgDelayVaration;
	}

	public void setAvgDelayVaration(Float avgDelayVaration) {
		this.avgDelayVaration = avgDelayVaration;
	}

	public Float getAvgLoss() {
		return avgLoss;
	}

	public void setAvgLoss(Float avgLoss) {
		this.avgLoss = avgLoss;
	}

	public Integer getLostPackage() {
		return lostPackage;
	}

	public void setLostPackage(Integer lostPackage) {
		this.lostPackage = lostPackage;
	}

	public Float getMaxDelay() {
		return maxDelay;
	}

	public void setMaxDelay(Float maxDelay) {
		this.maxDelay = maxDelay;
	}

	public Float getMaxDelayVaration() {
		return maxDelayVaration;
	}

	public void setMaxDelayVaration(Float maxDelayVaration) {
		this.maxDelayVaration = maxDelayVaration;
	}

	public Float getMinDelay() {
		return minDelay;
	}

	public void setMinDelay(Float minDelay) {
		this.minDelay = minDelay;
	}

	public Float getMinDelayVaration() {
		return minDelayVaration;
	}

	public void setMinDelayVaration(Float minDelayVaration) {
		this.minDelayVaration = minDelayVaration;
	}

	public Float getSTDDelay() {
		return STDDelay;
	}

	public void setSTDDelay(Float STDDelay) {
		this.STDDelay = STDDelay;
	}

	public Float getSTDDelayVaration() {
		return STDDelayVaration;
	}

	public void setSTDDelayVaration(Float STDDelayVaration) {
		this.STDDelayVaration = STDDelayVaration;
	}

	public Integer getSendPackage() {
		return sendPackage;
	}

	public void setSendPackage(Integer sendPackage) {
		this.sendPackage = sendPackage;
	}

	public Float getThroughput() {
		return throughput;
	}

	public void setThroughput(Float throughput) {
		this.throughput = throughput;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setOutOfOrderPackages(int outOfOrderPackages) {
		this.outOfOrderPackages = outOfOrderPackages;
	}

	public void setTargetPeerId(String targetPeerId) {
		this.targetPeerId = targetPeerId;
	}

	public void setTargetPeerIp(String targetPeerIp) {
		this.targetPeerIp = targetPeerIp;
	}
}

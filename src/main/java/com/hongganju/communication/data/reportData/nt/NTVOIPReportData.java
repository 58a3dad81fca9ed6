/*
 * Records one VoIP call test toward a target peer: call success and loss counts, connect, ring and
 * talking times, sent and lost packets, loss, throughput, and minimum, maximum, average and STD
 * values for delay and delay variation.
 */
package com.hongganju.communication.data.reportData.nt;

public class NTVOIPReportData extends NTReportDataBase {
	private static final long serialVersionUID = 1L;
	/**
	 * Delay, loss and throughput values are boxed Float and packet counts are boxed Integer, so
	 * they can be null; the call counts and times are primitive ints that read 0 when unset.
	 */
	private Float avgDelay;
	private Float avgDelayVaration;
	private int callLost;
	private int callSucess;
	private int connectTime;
	/**
	 * loss is set independently of lostPackage and sendPackage; this class derives no value from
	 * the counts.
	 */
	private Float loss;
	private Integer lostPackage;
	private Float maxDelay;
	private Float maxDelayVaration;
	private Float minDelay;
	private Float minDelayVaration;
	/**
	 * No getter in this class returns any of these fields; once set, they travel with the object
	 * when it is serialized.
	 */
	private int ringTime;
	private Float STDDelay;
	private Float STDDelayVaration;
	private Integer sendPackage;
	private int talkingTime;
	private String targetPeerId;
	private String targetPeerIp;
	private Float throughput;

	public void setAvgDelay(Float avgDelay) {
		this.avgDelay = avgDelay;
	}

	public void setAvgDelayVaration(Float avgDelayVaration) {
		this.avgDelayVaration = avgDelayVaration;
	}

	public void setCallLost(int callLost) {
		this.callLost = callLost;
	}

	public void setCallSucess(int callSucess) {
		this.callSucess = callSucess;
	}

	public void setConnectTime(int connectTime) {
		this.connectTime = connectTime;
	}

	public void setLoss(Float loss) {
		this.loss = loss;
	}

	public void setLostPackage(Integer lostPackage) {
		this.lostPackage = lostPackage;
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

	public void setRingTime(int ringTime) {
		this.ringTime = ringTime;
	}

	public void setSTDDelay(Float STDDelay) {
		this.STDDelay = STDDelay;
	}

	public void setSTDDelayVaration(Float STDDelayVaration) {
		this.STDDelayVaration = STDDelayVaration;
	}

	public void setSendPackage(Integer sendPackage) {
		this.sendPackage = sendPackage;
	}

	public void setTalkingTime(int talkingTime) {
		this.talkingTime = talkingTime;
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

/*
 * Records one ping test toward a peer or a URL: packets sent and received, average loss, and
 * minimum, maximum and average delay along with delay variation.
 */
package com.hongganju.communication.data.reportData.nt;

public class NTPingReportData extends NTReportDataBase {
	private static final long serialVersionUID = 1L;
	/**
	 * The target can be given as a peer id, a peer IP or a URL; each is set on its own and may
	 * stay null.
	 */
	private String targetPeerId;
	private String targetPeerIp;
	private String targetUrl;
	/**
	 * avgLoss is set separately; nothing here computes it from these two boxed counts.
	 */
	private Integer sendPackage;
	private Integer receivePackage;
	private Float avgLoss;
	private Float minDelay;
	private Float maxDelay;
	private Float avgDelay;
	private Float avgDelayVaration;

	public void setTargetPeerId(String targetPeerId) {
		this.targetPeerId = targetPeerId;
	}

	public void setTargetPeerIp(String targetPeerIp) {
		this.targetPeerIp = targetPeerIp;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setSendPackage(Integer sendPackage) {
		this.sendPackage = sendPackage;
	}

	public void setReceivePackage(Integer receivePackage) {
		this.receivePackage = receivePackage;
	}

	public void setAvgLoss(Float avgLoss) {
		this.avgLoss = avgLoss;
	}

	public void setMinDelay(Float minDelay) {
		this.minDelay = minDelay;
	}

	public void setMaxDelay(Float maxDelay) {
		this.maxDelay = maxDelay;
	}

	public void setAvgDelay(Float avgDelay) {
		this.avgDelay = avgDelay;
	}

	public void setAvgDelayVaration(Float avgDelayVaration) {
		this.avgDelayVaration = avgDelayVaration;
	}
}

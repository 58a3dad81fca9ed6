/*
 * Records one traceroute test toward a peer or a URL: the per-hop items plus summary delay, delay
 * variation, loss, hop and lost-packet counts, a route change value and an error code. Most fields
 * have a getter and a setter; routeChange and targetUrl can only be set.
 */
package com.hongganju.communication.data.reportData.nt;

import java.util.List;

public class NTTracerouteReportData extends NTReportDataBase {
	private static final long serialVersionUID = 1L;
	private Float avgDelay;
	private Float avgDelayVaration;
	private Float avgLoss;
	private String errorCode;
	/**
	 * hops and the summary values are set independently of tracerouteItems; nothing here checks
	 * that hops matches the list size.
	 */
	private Integer hops;
	private Integer lostPackage;
	private String targetPeerId;
	private String targetPeerIp;
	/**
	 * getTracerouteItems returns the same list that was passed in, so callers share it and can
	 * change it.
	 */
	private List<NTTracerouteItem> tracerouteItems;
	/**
	 * A primitive int that reads 0 when unset, unlike the boxed summary fields above.
	 */
	private int routeChange;
	private String targetUrl;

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

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public Integer getHops() {
		return hops;
	}

	public void setHops(Integer hops) {
		this.hops = hops;
	}

	public Integer getLostPackage() {
		return lostPackage;
	}

	public void setLostPackage(Integer lostPackage) {
		this.lostPackage = lostPackage;
	}

	public String getTargetPeerId() {
		return targetPeerId;
	}

	public void setTargetPeerId(String targetPeerId) {
		this.targetPeerId = targetPeerId;
	}

	public String getTargetPeerIp() {
		return targetPeerIp;
	}

	public void setTargetPeerIp(String targetPeerIp) {
		this.targetPeerIp = targetPeerIp;
	}

	public List<NTTracerouteItem> getTracerouteItems() {
		return tracerouteItems;
	}

	public void setTracerouteItems(List<NTTracerouteItem> tracerouteItems) {
		this.tracerouteItems = tracerouteItems;
	}

	public void setRouteChange(int routeChange) {
		this.routeChange = routeChange;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}

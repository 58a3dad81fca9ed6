/*
 * Records one interconnect test toward a target peer: averaged delay, delay variation and loss,
 * hop and lost-packet counts, an error code, a router type, and the per-hop traceroute items.
 */
package com.hongganju.communication.data.reportData.nt;

import java.util.List;

public class NTInterconnectReportData extends NTReportDataBase {
	private static final long serialVersionUID = 1L;
	/**
	 * The Float and Integer fields are boxed, so null distinguishes a value that was never set
	 * from 0.
	 */
	private Float avgDelay;
	private Float avgDelayVaration;
	private Float avgLoss;
	private String errorCode;
	private Integer hops;
	private Integer lostPackage;
	private String routerType;
	private String targetPeerId;
	private String targetPeerIp;
	/**
	 * Held by reference as passed to setTracerouteItems, so later changes to that list show
	 * through.
	 */
	private List<NTTracerouteItem> tracerouteItems;

	public void setAvgDelay(Float avgDelay) {
		this.avgDelay = avgDelay;
	}

	public void setAvgDelayVaration(Float avgDelayVaration) {
		this.avgDelayVaration = avgDelayVaration;
	}

	public void setAvgLoss(Float avgLoss) {
		this.avgLoss = avgLoss;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setHops(Integer hops) {
		this.hops = hops;
	}

	public void setLostPackage(Integer lostPackage) {
		this.lostPackage = lostPackage;
	}

	public void setRouterType(String routerType) {
		this.routerType = routerType;
	}

	public void setTargetPeerId(String targetPeerId) {
		this.targetPeerId = targetPeerId;
	}

	public void setTargetPeerIp(String targetPeerIp) {
		this.targetPeerIp = targetPeerIp;
	}

	public void setTracerouteItems(List<NTTracerouteItem> tracerouteItems) {
		this.tracerouteItems = tracerouteItems;
	}
}

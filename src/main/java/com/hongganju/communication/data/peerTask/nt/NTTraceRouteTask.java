/*
 * NT trace-route bean in which eight settings have getters and setters while the two target lists
 * are read-only and set through deserialization or reflection; every setter stores its argument
 * unchanged, with no range check.
 */
package com.hongganju.communication.data.peerTask.nt;

import java.util.List;

public class NTTraceRouteTask extends NTTaskBase {
	private static final long serialVersionUID = 1L;
	private Integer dataLength;
	private Integer hopTimeout;
	/**
	 * No bounds are enforced: a null, zero or negative maxHops is stored as given, and unboxing
	 * null to int throws NullPointerException.
	 */
	private Integer maxHops;
	private Integer packageIntervalPerHop;
	private Integer packagePerHop;
	private Integer protocolType;
	/**
	 * Boxed Boolean, so a caller must treat null separately from false.
	 */
	private Boolean simplePathAlgorithm;
	private Integer TOS;
	/**
	 * These getters return the stored lists themselves, not copies.
	 */
	private List<String> targetPeerIds;
	private List<String> targetPeerIps;

	public Integer getDataLength() {
		return dataLength;
	}

	public void setDataLength(Integer dataLength) {
		this.dataLength = dataLength;
	}

	public Integer getHopTimeout() {
		return hopTimeout;
	}

	public void setHopTimeout(Integer hopTimeout) {
		this.hopTimeout = hopTimeout;
	}

	public Integer getMaxHops() {
		return maxHops;
	}

	public void setMaxHops(Integer maxHops) {
		this.maxHops = maxHops;
	}

	public Integer getPackageIntervalPerHop() {
		return packageIntervalPerHop;
	}

	public void setPackageIntervalPerHop(Integer packageIntervalPerHop) {
		this.packageIntervalPerHop = packageIntervalPerHop;
	}

	public Integer getPackagePerHop() {
		return packagePerHop;
	}

	public void setPackagePerHop(Integer packagePerHop) {
		this.packagePerHop = packagePerHop;
	}

	public Integer getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(Integer protocolType) {
		this.protocolType = protocolType;
	}

	public Boolean getSimplePathAlgorithm() {
		return simplePathAlgorithm;
	}

	public void setSimplePathAlgorithm(Boolean simplePathAlgorithm) {
		this.simplePathAlgorithm = simplePathAlgorithm;
	}

	public Integer getTOS() {
		return TOS;
	}

	public void setTOS(Integer TOS) {
		this.TOS = TOS;
	}

	public List<String> getTargetPeerIds() {
		return targetPeerIds;
	}

	public List<String> getTargetPeerIps() {
		return targetPeerIps;
	}
}

/*
 * Holds the settings of a UDP-type test task as a mutable bean on top of NTTaskBase. Each accessor
 * only reads or writes its own field, with no checks, defaults or conversion.
 */
package com.hongganju.communication.data.peerTask.nt;

import java.util.List;

public class NTUDPTask extends NTTaskBase {
	private static final long serialVersionUID = 1L;
	private Integer packageNumber;
	private Integer packageSize;
	private Integer port;
	private Integer sendInternal;
	private List<String> targetPeerIds;
	private List<String> targetPeerIps;
	private Integer timeout;
	/**
	 * packageTimeout, TOS and TTL are primitive ints, so they read as 0 until set. The Integer
	 * fields above stay null instead, which lets a caller tell an unset value from an explicit 0.
	 */
	private int packageTimeout;
	private int TOS;
	private int TTL;

	public Integer getPackageNumber() {
		return packageNumber;
	}

	public void setPackageNumber(Integer packageNumber) {
		this.packageNumber = packageNumber;
	}

	public Integer getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(Integer packageSize) {
		this.packageSize = packageSize;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public Integer getSendInternal() {
		return sendInternal;
	}

	public void setSendInternal(Integer sendInternal) {
		this.sendInternal = sendInternal;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes to it also change this
	 * task.
	 */
	public List<String> getTargetPeerIds() {
		return targetPeerIds;
	}

	public List<String> getTargetPeerIps() {
		return targetPeerIps;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	public void setPackageTimeout(int packageTimeout) {
		this.packageTimeout = packageTimeout;
	}

	public void setTOS(int TOS) {
		this.TOS = TOS;
	}

	public void setTTL(int TTL) {
		this.TTL = TTL;
	}
}

/*
 * NT TCP test bean: most fields have setters, while TOS and the two target lists are readable only
 * through getters, so they come from deserialization or reflection.
 */
package com.hongganju.communication.data.peerTask.nt;

import java.util.List;

public class NTTCPTask extends NTTaskBase {
	private static final long serialVersionUID = 1L;
	private Integer packageNumber;
	private Integer packageSize;
	/**
	 * Nullable Integer; unboxing an unset port throws NullPointerException.
	 */
	private Integer port;
	private Integer sendInternal;
	/**
	 * Boxed Boolean, so it can be null; passing getTCPNoDelay() straight to
	 * Socket.setTcpNoDelay(boolean) would unbox it and throw NullPointerException.
	 */
	private Boolean TCPNoDelay;
	private Integer TOS;
	/**
	 * Getters return these list objects themselves, not copies, and either may be null.
	 */
	private List<String> targetPeerIds;
	private List<String> targetPeerIps;
	private Integer timeout;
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

	public Boolean getTCPNoDelay() {
		return TCPNoDelay;
	}

	public void setTCPNoDelay(Boolean TCPNoDelay) {
		this.TCPNoDelay = TCPNoDelay;
	}

	public Integer getTOS() {
		return TOS;
	}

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

	public void setTTL(int TTL) {
		this.TTL = TTL;
	}
}

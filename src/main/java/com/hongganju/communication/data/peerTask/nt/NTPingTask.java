/*
 * NT ping task bean whose counts, sizes and timeout are nullable Integers; timeout is the only
 * field with a setter.
 */
package com.hongganju.communication.data.peerTask.nt;

import java.util.List;

public class NTPingTask extends NTTaskBase {
	private static final long serialVersionUID = 1L;
	private Integer packageNumber;
	private Integer packageSize;
	private Integer sendInternal;
	private Integer TTL;
	/**
	 * Getters hand back these list objects themselves, not copies, and either may be null.
	 */
	private List<String> targetPeerIds;
	private List<String> targetPeerIps;
	private Integer timeout;

	public Integer getPackageNumber() {
		return packageNumber;
	}

	public Integer getPackageSize() {
		return packageSize;
	}

	public Integer getSendInternal() {
		return sendInternal;
	}

	public Integer getTTL() {
		return TTL;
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
}

/*
 * NT task bean adding only two target lists, both with getters alone; each getter returns the
 * stored list itself.
 */
package com.hongganju.communication.data.peerTask.nt;

import java.util.List;

public class NTThroughputTask extends NTTaskBase {
	private static final long serialVersionUID = 1L;
	private List<String> targetPeerIds;
	private List<String> targetPeerIps;

	public List<String> getTargetPeerIds() {
		return targetPeerIds;
	}

	public List<String> getTargetPeerIps() {
		return targetPeerIps;
	}
}

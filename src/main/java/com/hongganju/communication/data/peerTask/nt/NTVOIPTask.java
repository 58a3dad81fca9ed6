/*
 * Carries a VOIP-type task's callTime and its target peer ids and IPs; the getters hand back the
 * stored Integer and list references unchanged.
 */
package com.hongganju.communication.data.peerTask.nt;

import java.util.List;

public class NTVOIPTask extends NTTaskBase {
	private static final long serialVersionUID = 1L;
	private Integer callTime;
	private List<String> targetPeerIds;
	private List<String> targetPeerIps;

	public Integer getCallTime() {
		return callTime;
	}

	public List<String> getTargetPeerIds() {
		return targetPeerIds;
	}

	public List<String> getTargetPeerIps() {
		return targetPeerIps;
	}
}

/*
 * Records one telnet test toward a target peer: whether a connection was made and how long it
 * took, with the time held as a long.
 */
package com.hongganju.communication.data.reportData.nt;

public class NTTelnetReportData extends NTReportDataBase {
	private static final long serialVersionUID = 1L;
	private long connectTime;
	/**
	 * Primitive, so false until setConnected is called.
	 */
	private boolean connected;
	private String targetPeerId;
	private String targetPeerIp;

	public long getConnectTime() {
		return connectTime;
	}

	public void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setTargetPeerId(String targetPeerId) {
		this.targetPeerId = targetPeerId;
	}

	public void setTargetPeerIp(String targetPeerIp) {
		this.targetPeerIp = targetPeerIp;
	}
}

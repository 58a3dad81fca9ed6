/*
 * Read-only NT task bean adding two String fields, with getters and no setters.
 */
package com.hongganju.communication.data.peerTask.nt;

public class NTInterconnectTask extends NTTaskBase {
	private static final long serialVersionUID = 1L;
	private String routerType;
	private String targetIp;

	public String getRouterType() {
		return routerType;
	}

	public String getTargetIp() {
		return targetIp;
	}
}

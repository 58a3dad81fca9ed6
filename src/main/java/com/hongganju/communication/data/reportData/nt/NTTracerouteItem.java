/*
 * One traceroute hop, pairing a host IP with its measured delays; the delay list is stored by
 * reference and has no getter.
 */
package com.hongganju.communication.data.reportData.nt;

import java.io.Serializable;
import java.util.List;

public class NTTracerouteItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String hostIP;
	private List<Float> delays;

	public String getHostIP() {
		return hostIP;
	}

	public void setHostIP(String hostIP) {
		this.hostIP = hostIP;
	}

	public void setDelays(List<Float> delays) {
		this.delays = delays;
	}
}

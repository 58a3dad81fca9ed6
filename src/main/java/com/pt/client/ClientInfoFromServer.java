package com.pt.client;

import java.io.Serializable;

/**
 * What the registration reply told this peer: area, ISP and its own IP as the server sees it.
 */
public class ClientInfoFromServer implements Serializable {
	/**
	 * Fixed at 1, so serialized forms stay readable only while the fields keep their names and
	 * types.
	 */
	private static final long serialVersionUID = 1L;
	private String areaID;
	/**
	 * Targets equal to this IP are skipped by NTTelnetAction, so a peer does not probe itself.
	 */
	private String ip;
	private String ispID;

	public String getAreaID() {
		return areaID;
	}

	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIspID() {
		return ispID;
	}

	public void setIspID(String ispID) {
		this.ispID = ispID;
	}
}

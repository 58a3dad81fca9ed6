/*
 * Write-only registration bean with fourteen String fields, each set through its own setter and
 * read back only through serialization, because the class has no getters; any field a caller
 * leaves unset stays null in the sent object.
 */
package com.hongganju.communication.data;

import java.io.Serializable;

/**
 * Registration sent to the reg URL.
 */
public class RegistReq implements Serializable {
	/**
	 * A fixed UID lets a reader keep deserializing older streams after fields are added, but
	 * renaming a field drops its value, since the stream then has no match for it.
	 */
	private static final long serialVersionUID = 1L;
	private String area;
	private String browserVersion;
	private String connmode;
	private String DNS;
	private String flashVersion;
	private String IP;
	private String ISP;
	private String OS;
	/**
	 * Held as a plain String exactly as handed to setPassword; nothing in this class transforms
	 * it.
	 */
	private String password;
	private String peerVersion;
	private String peerid;
	private String surfLocation;
	private String surfMode;
	private String username;

	public void setArea(String area) {
		this.area = area;
	}

	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}

	public void setConnmode(String connmode) {
		this.connmode = connmode;
	}

	public void setDNS(String DNS) {
		this.DNS = DNS;
	}

	public void setFlashVersion(String flashVersion) {
		this.flashVersion = flashVersion;
	}

	public void setIP(String IP) {
		this.IP = IP;
	}

	public void setISP(String ISP) {
		this.ISP = ISP;
	}

	public void setOS(String OS) {
		this.OS = OS;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPeerVersion(String peerVersion) {
		this.peerVersion = peerVersion;
	}

	public void setPeerid(String peerid) {
		this.peerid = peerid;
	}

	public void setSurfLocation(String surfLocation) {
		this.surfLocation = surfLocation;
	}

	public void setSurfMode(String surfMode) {
		this.surfMode = surfMode;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}

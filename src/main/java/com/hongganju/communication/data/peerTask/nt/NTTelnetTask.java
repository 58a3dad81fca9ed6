/*
 * NT telnet task bean: credentials, port and timeout have setters, while the two target lists have
 * getters only and so arrive via deserialization or reflection.
 */
package com.hongganju.communication.data.peerTask.nt;

import java.util.List;

public class NTTelnetTask extends NTTaskBase {
	private static final long serialVersionUID = 1L;
	private String password;
	/**
	 * Port and timeout are nullable Integers, so unboxing an unset one throws
	 * NullPointerException.
	 */
	private Integer port;
	private Integer timeout;
	private String username;
	private List<String> targetPeerIds;
	private List<String> targetPeerIps;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public List<String> getTargetPeerIds() {
		return targetPeerIds;
	}

	public List<String> getTargetPeerIps() {
		return targetPeerIps;
	}
}

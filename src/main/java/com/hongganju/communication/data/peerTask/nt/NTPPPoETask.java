/*
 * Read-only NT task bean with three String fields exposed through getters only, so values arrive
 * via deserialization or reflection.
 */
package com.hongganju.communication.data.peerTask.nt;

public class NTPPPoETask extends NTTaskBase {
	private static final long serialVersionUID = 1L;
	private String connectName;
	private String password;
	private String user;

	public String getConnectName() {
		return connectName;
	}

	public String getPassword() {
		return password;
	}

	public String getUser() {
		return user;
	}
}

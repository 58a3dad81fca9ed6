/*
 * NT task bean whose server, port, receiver and ssl fields each have a getter and setter, so it
 * can be built in code as well as deserialized.
 */
package com.hongganju.communication.data.peerTask.nt;

public class NTPOP3Task extends NTTaskBase {
	private static final long serialVersionUID = 1L;
	private String emailServer;
	/**
	 * Integer port, so an unset value is null; passing it where an int is expected throws
	 * NullPointerException on unboxing.
	 */
	private Integer emailServerPort;
	private String receiverName;
	private String receiverPassword;
	/**
	 * Also a nullable Integer rather than a boolean.
	 */
	private Integer ssl;
	private int auth;

	public String getEmailServer() {
		return emailServer;
	}

	public void setEmailServer(String emailServer) {
		this.emailServer = emailServer;
	}

	public Integer getEmailServerPort() {
		return emailServerPort;
	}

	public void setEmailServerPort(Integer emailServerPort) {
		this.emailServerPort = emailServerPort;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverPassword() {
		return receiverPassword;
	}

	public void setReceiverPassword(String receiverPassword) {
		this.receiverPassword = receiverPassword;
	}

	public Integer getSsl() {
		return ssl;
	}

	public void setSsl(Integer ssl) {
		this.ssl = ssl;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}
}

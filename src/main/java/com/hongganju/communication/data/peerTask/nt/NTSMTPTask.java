/*
 * NT mail-sending task bean in which all eleven fields have both a getter and a setter, so it can
 * be assembled in code or filled by deserialization; each accessor stores or returns the value
 * unchanged, with no validation.
 */
package com.hongganju.communication.data.peerTask.nt;

public class NTSMTPTask extends NTTaskBase {
	private static final long serialVersionUID = 1L;
	/**
	 * Stored as the String given; this class performs no decoding or size check, so a null value
	 * passes through unchanged.
	 */
	private String attachmentContentBase64;
	private String attachmentName;
	private String content;
	private String receiver;
	/**
	 * senderAuth, senderEmailServerPort and senderSsl are nullable Integers; unboxing any of them
	 * while unset throws NullPointerException.
	 */
	private Integer senderAuth;
	private String senderEmailServer;
	private Integer senderEmailServerPort;
	private String senderName;
	private String senderPassword;
	private Integer senderSsl;
	/**
	 * Title and content may be null; their setters accept null without complaint.
	 */
	private String title;

	public String getAttachmentContentBase64() {
		return attachmentContentBase64;
	}

	public void setAttachmentContentBase64(String attachmentContentBase64) {
		this.attachmentContentBase64 = attachmentContentBase64;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public Integer getSenderAuth() {
		return senderAuth;
	}

	public void setSenderAuth(Integer senderAuth) {
		this.senderAuth = senderAuth;
	}

	public String getSenderEmailServer() {
		return senderEmailServer;
	}

	public void setSenderEmailServer(String senderEmailServer) {
		this.senderEmailServer = senderEmailServer;
	}

	public Integer getSenderEmailServerPort() {
		return senderEmailServerPort;
	}

	public void setSenderEmailServerPort(Integer senderEmailServerPort) {
		this.senderEmailServerPort = senderEmailServerPort;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderPassword() {
		return senderPassword;
	}

	public void setSenderPassword(String senderPassword) {
		this.senderPassword = senderPassword;
	}

	public Integer getSenderSsl() {
		return senderSsl;
	}

	public void setSenderSsl(Integer senderSsl) {
		this.senderSsl = senderSsl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

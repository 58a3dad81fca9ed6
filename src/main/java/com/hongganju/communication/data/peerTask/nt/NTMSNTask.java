/*
 * Read-only NT task bean of five fields, filled by deserialization or reflection since it has no
 * setters.
 */
package com.hongganju.communication.data.peerTask.nt;

public class NTMSNTask extends NTTaskBase {
	private static final long serialVersionUID = 1L;
	private String content;
	private String receiverEmail;
	/**
	 * An Integer, so it may be null; unboxing it to int would throw NullPointerException.
	 */
	private Integer sendContent;
	private String senderEmail;
	private String senderPassword;

	public String getContent() {
		return content;
	}

	public String getReceiverEmail() {
		return receiverEmail;
	}

	public Integer getSendContent() {
		return sendContent;
	}

	public String getSenderEmail() {
		return senderEmail;
	}

	public String getSenderPassword() {
		return senderPassword;
	}
}

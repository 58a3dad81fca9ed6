/*
 * Read-only NT task bean of five fields, filled by deserialization or reflection since it has no
 * setters.
 */
package com.hongganju.communication.data.peerTask.nt;

public class NTFetionTask extends NTTaskBase {
	private static final long serialVersionUID = 1L;
	private String content;
	private String receiverPhone;
	/**
	 * An Integer, so it may be null; unboxing it to int would throw NullPointerException.
	 */
	private Integer sendContent;
	private String senderPassword;
	private String senderPhone;

	public String getContent() {
		return content;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public Integer getSendContent() {
		return sendContent;
	}

	public String getSenderPassword() {
		return senderPassword;
	}

	public String getSenderPhone() {
		return senderPhone;
	}
}

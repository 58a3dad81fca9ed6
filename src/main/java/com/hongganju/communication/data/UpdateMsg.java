package com.hongganju.communication.data;

import java.io.Serializable;

/**
 * Update order: a zip to download and its MD5 in hex.
 */
public class UpdateMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * An MD5 digest is 16 bytes, so the hex text holds 32 characters.
	 */
	private String MD5;
	private String url;

	public String getMD5() {
		return MD5;
	}

	public String getUrl() {
		return url;
	}
}

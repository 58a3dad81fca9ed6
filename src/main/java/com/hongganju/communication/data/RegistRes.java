package com.hongganju.communication.data;

import com.hongganju.communication.data.peerTask.BaseTestTask;
import java.io.Serializable;

/**
 * Registration reply: result is one of the RET_* / SLAVE_SERVER codes; area, ISP and the peer's own IP
 * as the server sees it.
 */
public class RegistRes implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The codes are two-character strings, so compare them with equals and not ==. A null or
	 * unknown result matches none of them.
	 */
	public static final String RET_OK = "00";
	public static final String RET_OK_DUP = "01";
	public static final String RET_ERROR_USER = "02";
	public static final String RET_ERROR_PWD = "03";
	public static final String RET_ERROR_SERVER = "04";
	public static final String SLAVE_SERVER = "05";
	private String areaID;
	/**
	 * Nothing in this class sets any field, so every getter may return null.
	 */
	private BaseTestTask baseTask;
	private String ispID;
	private String peerIp;
	private String result;

	public String getAreaID() {
		return areaID;
	}

	public BaseTestTask getBaseTask() {
		return baseTask;
	}

	public String getIspID() {
		return ispID;
	}

	public String getPeerIp() {
		return peerIp;
	}

	public String getResult() {
		return result;
	}
}

package com.hongganju.communication.data;

import com.hongganju.communication.data.peerTask.BaseTestTask;
import java.io.Serializable;

/**
 * Server reply to a heartbeat, a result or a status message: result "10" accepted, "11" register again,
 * "12" stop, "13" busy; a heartbeat reply may carry the base task of the network-speed check.
 */
public class Ack implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * May be null, because only some replies carry the speed-check task. Check it before use.
	 */
	private BaseTestTask baseTask;
	private String result;

	public BaseTestTask getBaseTask() {
		return baseTask;
	}

	/**
	 * The codes are strings, so compare them with equals.
	 */
	public String getResult() {
		return result;
	}
}

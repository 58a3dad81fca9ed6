package com.hongganju.communication.data.peerTask;

import java.io.Serializable;

/**
 * One task handed out by a heartbeat: type code (e.g. "NT01"), timestamp cursor and the task bean.
 */
public class PeerNewTask implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * This is declared as Object, so the caller must cast it according to type. A wrong cast
	 * throws ClassCastException.
	 */
	private Object task;
	private String timestamp;
	private String type;

	public Object getTask() {
		return task;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getType() {
		return type;
	}
}

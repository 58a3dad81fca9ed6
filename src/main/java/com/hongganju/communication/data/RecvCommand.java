package com.hongganju.communication.data;

import java.io.Serializable;

/**
 * Heartbeat reply: type 1 carries an Ack, 2 a List of PeerNewTask, 3 an UpdateMsg.
 */
public class RecvCommand implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Cast this according to type. A type outside 1 to 3, including the default 0, matches none.
	 */
	private Object command;
	private int type;

	public Object getCommand() {
		return command;
	}

	public int getType() {
		return type;
	}
}

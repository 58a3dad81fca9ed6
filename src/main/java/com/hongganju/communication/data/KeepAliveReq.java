/*
 * Write-only heartbeat bean: callers fill each field through its setter, and the object is then
 * read only by serialization, since the class has no getters; the fixed serialVersionUID keeps the
 * stream class version stable.
 */
package com.hongganju.communication.data;

import java.io.Serializable;

/**
 * Heartbeat sent to the ask URL.
 */
public class KeepAliveReq implements Serializable {
	private static final long serialVersionUID = 1L;
	private String areaID;
	private String baseTaskSessionId;
	private String connMode;
	private String ispID;
	private String peerId;
	/**
	 * Primitive int, so it is sent as 0 when the setter is never called, while unset String fields
	 * stay null.
	 */
	private int runing_task;
	private String timeStamp;
	private String version;

	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}

	public void setBaseTaskSessionId(String baseTaskSessionId) {
		this.baseTaskSessionId = baseTaskSessionId;
	}

	public void setConnMode(String connMode) {
		this.connMode = connMode;
	}

	public void setIspID(String ispID) {
		this.ispID = ispID;
	}

	public void setPeerId(String peerId) {
		this.peerId = peerId;
	}

	public void setRuning_task(int runing_task) {
		this.runing_task = runing_task;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

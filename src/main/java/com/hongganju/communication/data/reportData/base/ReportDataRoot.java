/*
 * Carries the peer and task identifiers and the request and over times that NTReportDataBase and
 * its subclasses inherit and serialize with them. Apart from taskInstanceID, these fields can be
 * set but not read back through this class.
 */
package com.hongganju.communication.data.reportData.base;

import java.io.Serializable;

/**
 * Root of the NT results.
 */
public class ReportDataRoot implements Serializable {
	/**
	 * Fixed at 1 so that a serialized copy is accepted by a receiver whose class declares the same
	 * value.
	 */
	private static final long serialVersionUID = 1L;
	private String customId;
	private String DBID;
	/**
	 * Primitive, so it reads false until setIsInstant is called; the setter keeps the is prefix in
	 * its name.
	 */
	private boolean isInstant;
	private String overTime;
	private String peerExecuteTaskID;
	private String peerIP;
	private String peerId;
	private String taskDefinitionID;
	private String taskInstanceID;
	private String taskRequestTime;
	private String taskType;

	public void setCustomId(String customId) {
		this.customId = customId;
	}

	public void setDBID(String DBID) {
		this.DBID = DBID;
	}

	public void setIsInstant(boolean isInstant) {
		this.isInstant = isInstant;
	}

	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}

	public void setPeerExecuteTaskID(String peerExecuteTaskID) {
		this.peerExecuteTaskID = peerExecuteTaskID;
	}

	public void setPeerIP(String peerIP) {
		this.peerIP = peerIP;
	}

	public void setPeerId(String peerId) {
		this.peerId = peerId;
	}

	public void setTaskDefinitionID(String taskDefinitionID) {
		this.taskDefinitionID = taskDefinitionID;
	}

	public String getTaskInstanceID() {
		return taskInstanceID;
	}

	public void setTaskInstanceID(String taskInstanceID) {
		this.taskInstanceID = taskInstanceID;
	}

	public void setTaskRequestTime(String taskRequestTime) {
		this.taskRequestTime = taskRequestTime;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
}

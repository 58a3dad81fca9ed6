/*
 * Serializable root of the NT task beans, carrying the same nine identity fields as TestTaskBase
 * without sharing that class; only overTime and taskInstanceID have setters, so those two alone
 * can change after the object is built.
 */
package com.hongganju.communication.data.peerTask.base;

import java.io.Serializable;

/**
 * Root of the NT tasks, with the identity fields every NT result copies.
 */
public class TaskControl implements Serializable {
	private static final long serialVersionUID = 1L;
	private String customId;
	private String DBID;
	private boolean isInstant;
	private String overTime;
	private String peerExecuteTaskID;
	private String taskDefinitionID;
	private String taskInstanceID;
	private String taskRequestTime;
	private String taskType;

	public String getCustomId() {
		return customId;
	}

	public String getDBID() {
		return DBID;
	}

	public boolean getIsInstant() {
		return isInstant;
	}

	public String getOverTime() {
		return overTime;
	}

	/**
	 * Overwrites the stored String as given; null is accepted and later returned by getOverTime.
	 */
	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}

	public String getPeerExecuteTaskID() {
		return peerExecuteTaskID;
	}

	public String getTaskDefinitionID() {
		return taskDefinitionID;
	}

	public String getTaskInstanceID() {
		return taskInstanceID;
	}

	public void setTaskInstanceID(String taskInstanceID) {
		this.taskInstanceID = taskInstanceID;
	}

	public String getTaskRequestTime() {
		return taskRequestTime;
	}

	public String getTaskType() {
		return taskType;
	}
}

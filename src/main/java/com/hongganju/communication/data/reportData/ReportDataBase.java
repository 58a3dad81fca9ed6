/*
 * Carries the fields shared by every report type: peer, task and database ids, start, over and
 * request times, browser, flash and OS details, and the error code and description. The report
 * subclasses add their own measurement fields on top. Only browserVersion and errorCode can be
 * read back here.
 */
package com.hongganju.communication.data.reportData;

import java.io.Serializable;

/**
 * Root of the web results.
 */
public class ReportDataBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private String browserVersion;
	/**
	 * Holds the report-level error code, separate from any per-item code in PageItem.
	 */
	private String errorCode;
	private String customId;
	private String DBID;
	private String errorDescription;
	private String flashVersion;
	/**
	 * A primitive boolean, so it is false until setIsInstant(true) is called. Unlike the String
	 * fields it can never be null.
	 */
	private boolean isInstant;
	private String OS;
	private String overTime;
	private String peerExecuteTaskID;
	private String peerIP;
	private String peerId;
	/**
	 * The time fields startTime, overTime and taskRequestTime are plain Strings. No format,
	 * ordering or duration check happens in this class.
	 */
	private String startTime;
	private String taskDefinitionID;
	private String taskInstanceID;
	private String taskRequestTime;
	private String taskType;

	public String getBrowserVersion() {
		return browserVersion;
	}

	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}

	/**
	 * Returns the stored code as is, null when it was never set.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setCustomId(String customId) {
		this.customId = customId;
	}

	public void setDBID(String DBID) {
		this.DBID = DBID;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public void setFlashVersion(String flashVersion) {
		this.flashVersion = flashVersion;
	}

	/**
	 * The setter is named setIsInstant rather than setInstant, which matches the field name
	 * isInstant.
	 */
	public void setIsInstant(boolean isInstant) {
		this.isInstant = isInstant;
	}

	public void setOS(String OS) {
		this.OS = OS;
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

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTaskDefinitionID(String taskDefinitionID) {
		this.taskDefinitionID = taskDefinitionID;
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

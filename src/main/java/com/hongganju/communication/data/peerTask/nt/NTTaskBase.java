package com.hongganju.communication.data.peerTask.nt;

import com.hongganju.communication.data.peerTask.base.TaskControl;

/**
 * Base of the NT tasks; testTime is in seconds.
 */
public class NTTaskBase extends TaskControl {
	private static final long serialVersionUID = 1L;
	/**
	 * This value may be null. For example, 60 means 60000 ms once converted.
	 */
	private Integer testTime;

	public Integer getTestTime() {
		return testTime;
	}

	public void setTestTime(Integer testTime) {
		this.testTime = testTime;
	}
}

/*
 * Holds one network test's outcome: pass flag, elapsed time (set only by Dig) and message text.
 * The package's tools write the package-private fields directly.
 */
package com.pt.client.net.tool;

public class NetResult {
	boolean isPassed;
	long timeUsed;
	String msg;

	public boolean isPassed() {
		return isPassed;
	}

	public void setPassed(boolean isPassed) {
		this.isPassed = isPassed;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getTimeUsed() {
		return timeUsed;
	}

	public void setTimeUsed(long timeUsed) {
		this.timeUsed = timeUsed;
	}

}

package com.pt.sipphone;

/**
 * The callee side of one call, keyed by the trimmed call id; times are epoch milliseconds and -1
 * means the event has not happened. Sent to the caller as JSON (inner socket type 9), hence the
 * accessors.
 */
public class HCallee {
	public String callId;
	public long createTime = -1;
	public long ackTime = -1;
	public long endTime = -1;
	public long firstRTPTime = -1;
	public long lastRTPTime = -1;
	public int receivedPackages;

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getAckTime() {
		return ackTime;
	}

	public void setAckTime(long ackTime) {
		this.ackTime = ackTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getFirstRTPTime() {
		return firstRTPTime;
	}

	public void setFirstRTPTime(long firstRTPTime) {
		this.firstRTPTime = firstRTPTime;
	}

	public long getLastRTPTime() {
		return lastRTPTime;
	}

	public void setLastRTPTime(long lastRTPTime) {
		this.lastRTPTime = lastRTPTime;
	}

	public int getReceivedPackages() {
		return receivedPackages;
	}

	public void setReceivedPackages(int receivedPackages) {
		this.receivedPackages = receivedPackages;
	}
}

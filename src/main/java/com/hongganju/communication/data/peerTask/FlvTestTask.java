/*
 * Read-only Serializable bean with eleven String options for a stream test, set only via
 * deserialization or reflection since it has no setters; absent values read back as null.
 */
package com.hongganju.communication.data.peerTask;

public class FlvTestTask extends TestTaskBase {
	private static final long serialVersionUID = 1L;
	/**
	 * Timing values such as this one, measurementTime and startOffset are Strings, so any
	 * arithmetic needs parsing plus a null check.
	 */
	private String bufferTime;
	private String checkDNS;
	private String clearCache;
	private String interval;
	private String measurementTime;
	private String nslookupOption;
	private String pingOption;
	private String startOffset;
	private String streamType;
	private String traceRouteOption;
	private String URL;

	public String getBufferTime() {
		return bufferTime;
	}

	public String getCheckDNS() {
		return checkDNS;
	}

	public String getClearCache() {
		return clearCache;
	}

	public String getInterval() {
		return interval;
	}

	public String getMeasurementTime() {
		return measurementTime;
	}

	public String getNslookupOption() {
		return nslookupOption;
	}

	public String getPingOption() {
		return pingOption;
	}

	public String getStartOffset() {
		return startOffset;
	}

	public String getStreamType() {
		return streamType;
	}

	public String getTraceRouteOption() {
		return traceRouteOption;
	}

	public String getURL() {
		return URL;
	}
}

package com.pt.http.download;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result of one download, redirect hops included. Durations are in milliseconds, the time
 * points are System.nanoTime() values. The downloader fills it while another thread may read it.
 */
public class DownloadedData {
	/** The body as text. */
	public static class StringData {
		public String StrData;
	}

	/**
	 * Starts as an empty URL, so getRealUrl never meets a null url.
	 */
	volatile DownloadUrl url = new DownloadUrl("");
	volatile String realUrl;
	volatile Exception error;
	/**
	 * startTime is epoch ms, the two TimePoint fields are nanoTime values, and the rest are ms or
	 * byte counts.
	 */
	volatile long startTime, totalTime, dnsTime, connTime, sslShakeTime, redirectTime, reqSentTime,
			respFirstTime, respRestTime, closeConnTime, socketInputBytes, fullDataLen,
			firstBytesTimePoint, endTimePoint;
	volatile int redirectTimes, statusCode;
	/**
	 * Not volatile. It is read and written while synchronized on the map itself.
	 */
	final Map<String, String> respHeaders = new LinkedHashMap<String, String>();
	/**
	 * Empty, not null, until a body is kept.
	 */
	volatile byte[] data = new byte[0];
	volatile StringData strData;

	public DownloadUrl getUrl() {
		return url;
	}

	/** The URL the body came from, after redirects. */
	public String getRealUrl() {
		// Without a redirect, the requested URL is returned.
		return realUrl == null ? url.getUrl() : realUrl;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}

	/** Wall clock (epoch ms) at the start. */
	public long getStartTime() {
		return startTime;
	}

	/** Start to last byte, or to now if unfinished. */
	public long getTotalTime() {
		return totalTime;
	}

	public long getDnsTime() {
		return dnsTime;
	}

	public long getConnTime() {
		return connTime;
	}

	public long getSslShakeTime() {
		return sslShakeTime;
	}

	/** Start to the last redirect followed. */
	public long getRedirectTime() {
		return redirectTime;
	}

	public long getReqSentTime() {
		return reqSentTime;
	}

	/** Start to the first byte of the final response. */
	public long getRespFirstTime() {
		return respFirstTime;
	}

	/** First byte to last byte. */
	public long getRespRestTime() {
		return respRestTime;
	}

	public long getCloseConnTime() {
		return closeConnTime;
	}

	public int getRedirectTimes() {
		return redirectTimes;
	}

	/** Raw bytes read from the network over all hops. */
	public long getSocketInputBytes() {
		return socketInputBytes;
	}

	/** Body bytes as sent (after de-chunking, before gzip decoding), kept or not. */
	public long getFullDataLen() {
		return fullDataLen;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** The final response's headers; same-name values are joined with ", ". */
	public Map<String, String> getRespHeaders() {
		synchronized (respHeaders) {
			// A copy, so callers can iterate over it while the downloader still adds headers.
			return new LinkedHashMap<String, String>(respHeaders);
		}
	}

	public String getRespHeader(String name) {
		// Names match ignoring case, and the first match wins.
		for (Map.Entry<String, String> h : getRespHeaders().entrySet())
			if (h.getKey().equalsIgnoreCase(name))
				return h.getValue();
		return null;
	}

	/** The kept body, decoded when it was gzip or deflate. */
	public byte[] getData() {
		return data;
	}

	/** The kept body as text; null for binary content. */
	public StringData getStrData() {
		return strData;
	}

	public long getFirstBytesTimePoint() {
		return firstBytesTimePoint;
	}

	public long getEndTimePoint() {
		return endTimePoint;
	}
}

/*
 * Describes one object loaded within a page, as the element type of the items lists in
 * PageReportData and CDNPageReportData. Each entry keeps its own URL, start time, stage timings,
 * byte counts, HTTP data and error code as Strings. The first fourteen fields have getters and
 * setters, and the rest have setters only.
 */
package com.hongganju.communication.data.reportData;

import java.io.Serializable;

/**
 * Implements Serializable directly rather than extending ReportDataBase, so an item has no peer or
 * task ids of its own.
 */
public class PageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String closeConnectionTime;
	private String connectionTime;
	private String contentBytes;
	private String DNSTime;
	/**
	 * This per-item errorCode is separate from the report-level errorCode inherited from
	 * ReportDataBase, so one failed object does not set the page's code.
	 */
	private String errorCode;
	private String firstByteTime;
	private String networdBytes;
	private String otherBytesTime;
	private String redirectTime;
	private String requestTime;
	private String SSLTime;
	/**
	 * Spelled starttime, so its accessors are getStarttime and setStarttime, not the getStartTime
	 * pattern of the ReportDataBase field.
	 */
	private String starttime;
	/**
	 * totalDownLoadTime is stored as supplied and is not summed from the stage timings above.
	 */
	private String totalDownLoadTime;
	private String URL;
	/**
	 * fileSize through redirectNum have setters but no getters in this class.
	 */
	private String fileSize;
	private String fileType;
	private String httpCode;
	private String httpHeader;
	private String httpRequestHeader;
	private String POPIP;
	private String redirectNum;

	public String getCloseConnectionTime() {
		return closeConnectionTime;
	}

	public void setCloseConnectionTime(String closeConnectionTime) {
		this.closeConnectionTime = closeConnectionTime;
	}

	public String getConnectionTime() {
		return connectionTime;
	}

	public void setConnectionTime(String connectionTime) {
		this.connectionTime = connectionTime;
	}

	public String getContentBytes() {
		return contentBytes;
	}

	public void setContentBytes(String contentBytes) {
		this.contentBytes = contentBytes;
	}

	public String getDNSTime() {
		return DNSTime;
	}

	public void setDNSTime(String DNSTime) {
		this.DNSTime = DNSTime;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getFirstByteTime() {
		return firstByteTime;
	}

	public void setFirstByteTime(String firstByteTime) {
		this.firstByteTime = firstByteTime;
	}

	public String getNetwordBytes() {
		return networdBytes;
	}

	public void setNetwordBytes(String networdBytes) {
		this.networdBytes = networdBytes;
	}

	public String getOtherBytesTime() {
		return otherBytesTime;
	}

	public void setOtherBytesTime(String otherBytesTime) {
		this.otherBytesTime = otherBytesTime;
	}

	public String getRedirectTime() {
		return redirectTime;
	}

	public void setRedirectTime(String redirectTime) {
		this.redirectTime = redirectTime;
	}

	public String getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public String getSSLTime() {
		return SSLTime;
	}

	public void setSSLTime(String SSLTime) {
		this.SSLTime = SSLTime;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getTotalDownLoadTime() {
		return totalDownLoadTime;
	}

	public void setTotalDownLoadTime(String totalDownLoadTime) {
		this.totalDownLoadTime = totalDownLoadTime;
	}

	/**
	 * Returns the item's own URL, which may differ from the page URL held by the owning report.
	 */
	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setHttpCode(String httpCode) {
		this.httpCode = httpCode;
	}

	public void setHttpHeader(String httpHeader) {
		this.httpHeader = httpHeader;
	}

	public void setHttpRequestHeader(String httpRequestHeader) {
		this.httpRequestHeader = httpRequestHeader;
	}

	public void setPOPIP(String POPIP) {
		this.POPIP = POPIP;
	}

	public void setRedirectNum(String redirectNum) {
		this.redirectNum = redirectNum;
	}
}

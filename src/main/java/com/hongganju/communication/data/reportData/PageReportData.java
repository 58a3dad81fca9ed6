/*
 * Stores one page-load measurement on top of ReportDataBase. It holds page-level timings and
 * counts, HTTP response data, DNS, ping and traceroute output, the per-object items, and
 * per-domain domainStats. items and URL have getters and setters. Every other field only has a
 * setter that stores its argument unchanged.
 */
package com.hongganju.communication.data.reportData;

import java.util.List;

/**
 * Has every field of CDNPageReportData plus domainStats and transactionStep. A field added to one
 * class must be added to the other by hand.
 */
public class PageReportData extends ReportDataBase {
	private static final long serialVersionUID = 1L;
	/**
	 * items and URL are the only fields that can be read back through this class.
	 */
	private List<PageItem> items;
	private String URL;
	private String additionalDataTime;
	private String closeConnectionTime;
	private String cname;
	private String connectionTime;
	private String contentBytes;
	private String contextDownLoadTime;
	private String DNSTime;
	private String DNS_IP;
	/**
	 * domainStats is independent of items. Nothing here groups items by domain or checks that the
	 * two lists agree.
	 */
	private List<DomainStat> domainStats;
	private String fileSize;
	private String fileType;
	private String firstByteTime;
	private String firstScreenTime;
	private String httpCode;
	private String httpHeader;
	private String httpRequestHeader;
	private String mainURLTime;
	private String networdBytes;
	private String nslookup;
	private String nslookupResult;
	private String otherBytesTime;
	private String POPIP;
	/**
	 * pageObjectNum is a String set on its own. It is not kept equal to items.size(), so the two
	 * may differ.
	 */
	private String pageObjectNum;
	private String pageOpenTime;
	private String ping;
	private String pingResult;
	private String protocolType;
	private String redirectNum;
	private String redirectTime;
	private String requestTime;
	private String SSLTime;
	private String screenPicture;
	private String totalDownLoadTime;
	private String traceroute;
	private String tracerouteResult;
	/**
	 * transactionStep is stored as raw text with no format check.
	 */
	private String transactionStep;

	/**
	 * Returns the stored list itself, not a copy, so editing it changes this report. Null means
	 * setItems was never called or was called with null.
	 */
	public List<PageItem> getItems() {
		return items;
	}

	/**
	 * Keeps the caller's list reference and does not reject null.
	 */
	public void setItems(List<PageItem> items) {
		this.items = items;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public void setAdditionalDataTime(String additionalDataTime) {
		this.additionalDataTime = additionalDataTime;
	}

	public void setCloseConnectionTime(String closeConnectionTime) {
		this.closeConnectionTime = closeConnectionTime;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setConnectionTime(String connectionTime) {
		this.connectionTime = connectionTime;
	}

	public void setContentBytes(String contentBytes) {
		this.contentBytes = contentBytes;
	}

	public void setContextDownLoadTime(String contextDownLoadTime) {
		this.contextDownLoadTime = contextDownLoadTime;
	}

	public void setDNSTime(String DNSTime) {
		this.DNSTime = DNSTime;
	}

	public void setDNS_IP(String DNS_IP) {
		this.DNS_IP = DNS_IP;
	}

	/**
	 * Stores the given list reference; no copy is made and no null check is done.
	 */
	public void setDomainStats(List<DomainStat> domainStats) {
		this.domainStats = domainStats;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setFirstByteTime(String firstByteTime) {
		this.firstByteTime = firstByteTime;
	}

	public void setFirstScreenTime(String firstScreenTime) {
		this.firstScreenTime = firstScreenTime;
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

	public void setMainURLTime(String mainURLTime) {
		this.mainURLTime = mainURLTime;
	}

	public void setNetwordBytes(String networdBytes) {
		this.networdBytes = networdBytes;
	}

	public void setNslookup(String nslookup) {
		this.nslookup = nslookup;
	}

	public void setNslookupResult(String nslookupResult) {
		this.nslookupResult = nslookupResult;
	}

	public void setOtherBytesTime(String otherBytesTime) {
		this.otherBytesTime = otherBytesTime;
	}

	public void setPOPIP(String POPIP) {
		this.POPIP = POPIP;
	}

	public void setPageObjectNum(String pageObjectNum) {
		this.pageObjectNum = pageObjectNum;
	}

	public void setPageOpenTime(String pageOpenTime) {
		this.pageOpenTime = pageOpenTime;
	}

	public void setPing(String ping) {
		this.ping = ping;
	}

	public void setPingResult(String pingResult) {
		this.pingResult = pingResult;
	}

	public void setProtocolType(String protocolType) {
		this.protocolType = protocolType;
	}

	public void setRedirectNum(String redirectNum) {
		this.redirectNum = redirectNum;
	}

	public void setRedirectTime(String redirectTime) {
		this.redirectTime = redirectTime;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public void setSSLTime(String SSLTime) {
		this.SSLTime = SSLTime;
	}

	public void setScreenPicture(String screenPicture) {
		this.screenPicture = screenPicture;
	}

	public void setTotalDownLoadTime(String totalDownLoadTime) {
		this.totalDownLoadTime = totalDownLoadTime;
	}

	public void setTraceroute(String traceroute) {
		this.traceroute = traceroute;
	}

	public void setTracerouteResult(String tracerouteResult) {
		this.tracerouteResult = tracerouteResult;
	}

	public void setTransactionStep(String transactionStep) {
		this.transactionStep = transactionStep;
	}
}

/*
 * Records one domain's aggregate results within a page report, and is used as the element type of
 * PageReportData.domainStats. All sixteen fields are Strings, each set through its own setter. No
 * getters or logic are declared.
 */
package com.hongganju.communication.data.reportData;

import java.io.Serializable;

/**
 * Implements Serializable on its own and does not extend ReportDataBase, so it carries none of the
 * peer or task id fields.
 */
public class DomainStat implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The average fields are stored as supplied text. No averaging over page items is done here,
	 * so they stay null until a setter is called.
	 */
	private String avgDomainResponseTime;
	private String avgDownloadSpeed;
	private String closeConnectionTime;
	private String cname;
	private String connectionTime;
	private String contentBytes;
	private String DNSTime;
	private String domain;
	/**
	 * domainObjectNum is an independent String and is not tied to any count of PageItem entries.
	 */
	private String domainObjectNum;
	private String firstByteTime;
	private String networdBytes;
	/**
	 * objectAvailability is kept as raw text with no range or format check.
	 */
	private String objectAvailability;
	private String otherBytesTime;
	private String redirectTime;
	private String requestTime;
	private String SSLTime;

	public void setAvgDomainResponseTime(String avgDomainResponseTime) {
		this.avgDomainResponseTime = avgDomainResponseTime;
	}

	public void setAvgDownloadSpeed(String avgDownloadSpeed) {
		this.avgDownloadSpeed = avgDownloadSpeed;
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

	public void setDNSTime(String DNSTime) {
		this.DNSTime = DNSTime;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setDomainObjectNum(String domainObjectNum) {
		this.domainObjectNum = domainObjectNum;
	}

	public void setFirstByteTime(String firstByteTime) {
		this.firstByteTime = firstByteTime;
	}

	public void setNetwordBytes(String networdBytes) {
		this.networdBytes = networdBytes;
	}

	public void setObjectAvailability(String objectAvailability) {
		this.objectAvailability = objectAvailability;
	}

	public void setOtherBytesTime(String otherBytesTime) {
		this.otherBytesTime = otherBytesTime;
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
}

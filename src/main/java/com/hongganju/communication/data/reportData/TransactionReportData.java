/*
 * Holds the outcome of one transaction test as a list of per-page reports plus summary values;
 * every summary count and time is kept as a string exactly as set, with no parsing or checks.
 */
package com.hongganju.communication.data.reportData;

import java.util.List;

public class TransactionReportData extends ReportDataBase {
	private static final long serialVersionUID = 1L;
	/**
	 * Stored by reference rather than copied, so changes the caller makes to the list after
	 * setPageReportDatas show through; null until set.
	 */
	private List<PageReportData> pageReportDatas;
	private String DNS_IP;
	private String objectErrorNumber;
	private String openPageNumber;
	private String pageErrorNumber;
	private String totaldownloadtime;
	private String transactionAvailability;

	public List<PageReportData> getPageReportDatas() {
		return pageReportDatas;
	}

	public void setPageReportDatas(List<PageReportData> pageReportDatas) {
		this.pageReportDatas = pageReportDatas;
	}

	public void setDNS_IP(String DNS_IP) {
		this.DNS_IP = DNS_IP;
	}

	public void setObjectErrorNumber(String objectErrorNumber) {
		this.objectErrorNumber = objectErrorNumber;
	}

	public void setOpenPageNumber(String openPageNumber) {
		this.openPageNumber = openPageNumber;
	}

	public void setPageErrorNumber(String pageErrorNumber) {
		this.pageErrorNumber = pageErrorNumber;
	}

	public void setTotaldownloadtime(String totaldownloadtime) {
		this.totaldownloadtime = totaldownloadtime;
	}

	public void setTransactionAvailability(String transactionAvailability) {
		this.transactionAvailability = transactionAvailability;
	}
}

package com.hongganju.communication.data.reportData;

public class LinkReportData extends NetReportData {
	private static final long serialVersionUID = 1L;
}

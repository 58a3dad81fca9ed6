/*
 * Adds no fields to NetReportData and is set apart from it only by its class.
 */
package com.hongganju.communication.data.reportData;

public class DNSReportData extends NetReportData {
	private static final long serialVersionUID = 1L;
}

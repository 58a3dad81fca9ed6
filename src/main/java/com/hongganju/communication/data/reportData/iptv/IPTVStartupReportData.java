/*
 * Declares nothing beyond ReportDataBase; only its own type sets it apart.
 */
package com.hongganju.communication.data.reportData.iptv;

import com.hongganju.communication.data.reportData.ReportDataBase;

public class IPTVStartupReportData extends ReportDataBase {
	private static final long serialVersionUID = 1L;
}

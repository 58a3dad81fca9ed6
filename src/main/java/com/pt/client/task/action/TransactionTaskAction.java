/*
 * Runs a multi-page transaction test and summarises it into one report. On Windows with a custom
 * hosts file, that file is swapped in before the run and restored in a finally block. proceed
 * hands the run to BrowserIEThread only when IE is available and requested. Afterwards the page
 * reports are walked to number steps, resolve each page's IP, count page and object errors, total
 * object download times, and derive an overall error code and availability flag.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.TransactionTestTask;
import com.hongganju.communication.data.reportData.PageItem;
import com.hongganju.communication.data.reportData.PageReportData;
import com.hongganju.communication.data.reportData.TransactionReportData;
import com.pt.client.conf.ErrorCodeDef;
import com.pt.client.ie.IEBrowserG;
import com.pt.client.net.tool.DnsServers;
import com.pt.http.HostSetting;

import java.net.URL;
import java.util.List;

import lotusroots.algorithms.util.SystemUtil;

import org.apache.log4j.Logger;

public class TransactionTaskAction {
	static Logger logger = Logger.getLogger(SingleUrlTaskAction.class);
	TransactionTestTask task;
	TransactionReportData resp;

	public TransactionTaskAction(TransactionTestTask task) {
		this.task = task;
	}

	public void start() throws Exception {
		// A fresh report is built per run, starting from OK.
		resp = new TransactionReportData();
		resp.setErrorCode(ErrorCodeDef.OK);
		HostSetting.clear();
		// Windows is detected by "win" in the lowercased OS name. The finally block tests the same
		// condition, so a restore happens only when a replace did.
		if (task.getCustomHostFile() != null
				&& !task.getCustomHostFile().isEmpty() && SystemUtil.OsInfo.getOsInf().getOsName().toLowerCase().indexOf("win") >= 0) {
			// The replaced hosts file is restored in the finally block below, even when the run
			// throws.
			IEBrowserG.replaceHostFile(task.getCustomHostFile());
		}
		try {
			proceed();
			float totalDownloadTime = 0;
			int pageErrorNum = 0;
			int objErrorNum = 0;
			int openPageNum = 0;
			// Read after proceed. When it is null, every count and total stays zero.
			List<PageReportData> ds = resp.getPageReportDatas();

			String error = null;
			if (ds != null) {
				int count = 0;
				for (PageReportData d : ds) {
					count++;
					// Steps are numbered from 1 in list order, including pages whose URL fails to
					// parse.
					d.setTransactionStep("" + count);
					URL url;
					try {
						url = new URL(d.getURL());
					} catch (Exception e) {
						// A page with an unparseable URL is skipped: it is not counted in
						// pageErrorNum and its items are not read, but it still counts in
						// openPageNum.
						d.setErrorCode(ErrorCodeDef.URL_ERROR);
						continue;
					}
					String host = url.getHost();
					String protocol = url.getProtocol();
					// A host override is used first, and DNS only when none exists.
					String popip = HostSetting.get(host);
					if (null == popip) {
						popip = DnsServers.getIp(host);
					}
					d.setPOPIP(popip);
					d.setProtocolType(protocol);
					if (!d.getErrorCode().equals(ErrorCodeDef.OK)) {
						pageErrorNum++;
					}
					List<PageItem> items = d.getItems();
					if (items != null) {
						for (PageItem it : items) {
							if (!it.getErrorCode().equals(ErrorCodeDef.OK)) {
								objErrorNum++;
							}
							// A null or non-numeric time throws, which ends start; the hosts file
							// is still restored.
							totalDownloadTime += Float.parseFloat(it
									.getTotalDownLoadTime());
							// Only the first failing object sets the transaction error. Text
							// errors map to TRANSACTION_TXT_ERROR, TIME_OUT or CONN_TIMEOUT to
							// TRANSACTION_DOWNLOAD_TIMEOUT, and anything else to
							// TRANSACTION_DOWNLOAD_ERROR.
							if (error == null
									&& !it.getErrorCode().equals(ErrorCodeDef.OK)) {
								if (it.getErrorCode().equals(
										ErrorCodeDef.TRUE_TXT_ERROR)
										|| it.getErrorCode().equals(
												ErrorCodeDef.FALSE_TXT_ERROR)) {
									error = ErrorCodeDef.TRANSACTION_TXT_ERROR;
								} else if (it.getErrorCode().equals(
										ErrorCodeDef.TIME_OUT)
										|| it.getErrorCode().equals(
												ErrorCodeDef.CONN_TIMEOUT)) {
									error = ErrorCodeDef.TRANSACTION_DOWNLOAD_TIMEOUT;
								} else {
									error = ErrorCodeDef.TRANSACTION_DOWNLOAD_ERROR;
								}
							}
						}
					}
				}
				openPageNum = ds.size();
			}
			resp.setTotaldownloadtime("" + totalDownloadTime);
			resp.setPageErrorNumber("" + pageErrorNum);
			resp.setObjectErrorNumber("" + objErrorNum);
			resp.setOpenPageNumber("" + openPageNum);
			if (error != null) {
				// Replaces any code proceed set, TRANSACTION_EXEC_ERROR included.
				resp.setErrorCode(error);
			}
			// One timed-out object on otherwise good pages still gives "0", because the overall
			// code is no longer OK.
			if (pageErrorNum > 0 || !resp.getErrorCode().equals(ErrorCodeDef.OK)) {
				resp.setTransactionAvailability("0");
			} else {
				resp.setTransactionAvailability("1");
			}
			resp.setDNS_IP(DnsServers.getValidDns());
			if (ds != null) {
				for (PageReportData d : ds) {
					// Per-page statistics are computed after the totals above.
					ActionUtil.calPageReportStats(d);
				}
			}
		} finally {
			if (task.getCustomHostFile() != null
					&& !task.getCustomHostFile().isEmpty() && SystemUtil.OsInfo.getOsInf().getOsName().toLowerCase().indexOf("win") >= 0) {
				IEBrowserG.restoreHostFile();
			}
		}
	}

	private void proceed() throws Exception {
		// Defaults to "hbrowser" and is lowercased, so "IE" or "iexplore" both match the "ie"
		// check below.
		String bt = "hbrowser";
		if (task.getBrowserType() != null) {
			bt = task.getBrowserType().toLowerCase();
		}
		SystemUtil.OsInfo oi = SystemUtil.OsInfo.getOsInf();
		// IE is used only on Windows, when the IE thread is running and the browser type contains
		// "ie". Otherwise no run happens here: the built-in browser version is reported, and the
		// transaction as not executed.
		if (oi.getOsName().toLowerCase().indexOf("win") >= 0
				&& BrowserIEThread.getInstance().isRunning()
				&& bt.indexOf("ie") >= 0) {
			BrowserIEThread bit = BrowserIEThread.getInstance();
			// The time limit is parsed as whole seconds, and a non-numeric value throws.
			bit.runTask(task, resp, Integer.valueOf(task.getOverTime()));

			int version = IEBrowserG.getIeVersion();
			// A non-positive version number is reported as unknown.
			if (version > 0) {
				resp.setBrowserVersion("iexplorer " + version);
			} else {
				resp.setBrowserVersion("iexplorer unknown");
			}
		} else {
			resp.setBrowserVersion("hbrowser 2.6");
			resp.setErrorCode(ErrorCodeDef.TRANSACTION_EXEC_ERROR);
			resp.setErrorDescription("the transaction script runs only in IE on Windows");
		}

	}

	public TransactionTestTask getTask() {
		return task;
	}

	public TransactionReportData getResp() {
		return resp;
	}
}

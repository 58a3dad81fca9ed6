/*
 * Loads one page in an embedded IE-based SWT browser, records per-connection network timings from
 * its status callbacks, and turns them into a CDNPageReportData plus a list of the page's links.
 * download builds the window once, installs a listener that fills a context-keyed map and an
 * ordered record list, and pumps events until navigation ends or a deadline passes. It then hands
 * the records to fillData, which drops duplicate URLs, replays each request on five threads to
 * count bytes, and derives page and per-item timings with the first record as the main document.
 * Links from two extractors are joined by merge.
 */
package com.pt.client.crawl;

import com.hongganju.communication.data.reportData.CDNPageReportData;
import com.hongganju.communication.data.reportData.PageItem;
import com.pt.client.conf.ErrorCodeDef;
import com.pt.client.ie.HttpHeadUtil;
import com.pt.client.ie.HttpProtocolUtil;
import com.pt.client.ie.IEBrowserEnum;
import com.pt.client.ie.IEBrowserG;
import com.pt.client.net.tool.DnsServers;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import lotus.alg.dom.NodeUtil;
import lotus.alg.lang.Pair;
import lotusroots.algorithms.util.LogUtil;

import lotusroots.browser.html.parser.NekoHtmlParser;

import org.apache.log4j.Logger;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The display, shell and browser persist across calls, so download must keep running on the thread
 * that first created the Display, as SWT requires.
 */
public class Crawler {

	/**
	 * Page-level timings for one navigation: lTime, beforeStartTime and afterStartTime are read
	 * from the browser after the wait loop, while navigateStartAbsoluteTime and
	 * documentCompeleteTime are wall-clock milliseconds.
	 */
	public static class BrowserStatus {
		public long lTime;
		public long beforeStartTime;
		public long afterStartTime;
		public long navigateStartAbsoluteTime;
		public long firstImageTime;
		public byte[] imageData;
		public long documentCompeleteTime;
		public List<Pattern> patternOfExcludeUrls = new ArrayList<Pattern>();
		public List<Pattern> patternOfIncludeUrls = new ArrayList<Pattern>();

		public void clear() {
			lTime = 0;
			afterStartTime = 0;
			beforeStartTime = 0;
			navigateStartAbsoluteTime = 0;
			firstImageTime = 0;
			imageData = null;
			documentCompeleteTime = 0;
			patternOfExcludeUrls.clear();
			patternOfIncludeUrls.clear();
		}

		@Override
		public BrowserStatus clone() {
			BrowserStatus ret = new BrowserStatus();
			ret.lTime = lTime;
			ret.beforeStartTime = beforeStartTime;
			ret.afterStartTime = afterStartTime;
			ret.navigateStartAbsoluteTime = navigateStartAbsoluteTime;
			ret.firstImageTime = firstImageTime;
			ret.imageData = imageData;
			ret.documentCompeleteTime = documentCompeleteTime;
			ret.patternOfExcludeUrls = new ArrayList<Pattern>();
			ret.patternOfExcludeUrls.addAll(patternOfExcludeUrls);
			ret.patternOfIncludeUrls = new ArrayList<Pattern>();
			ret.patternOfIncludeUrls.addAll(patternOfIncludeUrls);
			return ret;
		}
	}

	static Logger logger = Logger.getLogger(Crawler.class);

	/**
	 * One record per network handle reported by the status callback; times are raw ulTime values
	 * with zero meaning the stage was never seen, and fillData subtracts pairs of them to get
	 * durations.
	 */
	public static class UrlDownloadInfo {
		public long startTime;
		public long startTimeUsingMs;
		public long endTime;
		public long dnsingTime;
		public long dnsedTime;
		public long connectingTime;
		public long connectedTime;
		public long sendingTime;
		public long sentTime;
		public long firstByteTime;
		public long lastByteTime;
		public long disconnectingTime;
		public long disconnectedTime;
		public long redirectTime;
		/**
		 * One entry per SENDING_REQUEST, so a redirected request collects several headers, and
		 * fillData replays each of them.
		 */
		public List<String> reqHead = new ArrayList<String>();
		/**
		 * The first REQUEST_COMPLETE header lands here and every later one overwrites
		 * lastRespHead.
		 */
		public String firstRespHead;
		public String lastRespHead;

		public int contextId;
		public int redirectCount;

		/**
		 * Set only by the replay in fillData: networkbytes sums every replayed response, datalen
		 * takes the first successful one and stays -1 if none succeeded.
		 */
		public int networkbytes;
		public int datalen;
	}

	int shellWidth = 800;
	int shellHeight = 600;
	IEBrowserG browser;
	Display display;
	Shell shell;

	volatile Object task;
	volatile Object resp;

	/**
	 * Navigation may run this long plus a 10 second margin before the wait loop stops.
	 */
	long taskTimeoutSeconds = 60;

	/**
	 * GDI handles released in dispose.
	 */
	int orgHdcForShell;
	int hdcForBrowserImage;
	int bmpForBrowserImage;
	int browserHdc;

	public Pair<CDNPageReportData, List<String>> download(String url)
			throws Exception {
		Pair<CDNPageReportData, List<String>> ret = new Pair<CDNPageReportData, List<String>>();
		// The window is built on the first call only and reused afterwards.
		if (display == null) {
			display = new Display();
			shell = new Shell(display, 2084);
			shell.setLayout(new FillLayout());

			browser = new IEBrowserG(shell, 0);

			shell.open();
		}
		browser.navigate("about:blank");

		// Each call gets fresh collections, and the listener below captures them, so its callbacks
		// write only into this call's data.
		final BrowserStatus browserStatus = new BrowserStatus();
		final List<UrlDownloadInfo> sortedurlDownloadInfos = new ArrayList<UrlDownloadInfo>();
		final Map<Integer, UrlDownloadInfo> urlDownloadInfos = new HashMap<Integer, UrlDownloadInfo>();
		final List<String> realDownloadUrls = new ArrayList<String>();

		browser.setEventListener(new IEBrowserG.EventListener() {

			@Override
			public void StatusTextChange(String text) {
			}

			@Override
			public void InternetStatusCallback(int ulInternet, int ulContext,
					int ulStatus, int ulTime, String sReqHead,
					String sRespHead, int ulRealReqHeadLen,
					int ulRealRespHeadLen) {
				logger.debug("ulInternet:" + ulInternet + ",ulContext:"
						+ ulContext + ", ulStatus:" + ulStatus + ", ulTime:"
						+ ulTime);

				// Contexts below 10000 and statuses past COOKIE_HISTORY never create or update a
				// record.
				if (ulContext < 10000
						|| ulStatus > IEBrowserEnum.INTERNET_STATUS_COOKIE_HISTORY)
					return;

				try {
					// A context id can come back after its handle closed: the finished record
					// (endTime set) leaves the map but stays in the ordered list, and a new record
					// starts. The ordered list keeps creation order, which fillData pairs by index
					// with realDownloadUrls.
					if (ulStatus == IEBrowserEnum.INTERNET_STATUS_HANDLE_CREATED) {
						if (urlDownloadInfos.containsKey(ulContext)
								&& urlDownloadInfos.get(ulContext).endTime > 0) {
							urlDownloadInfos.remove(ulContext);
						}
						if (!urlDownloadInfos.containsKey(ulContext)) {
							UrlDownloadInfo dinfo = new UrlDownloadInfo();
							urlDownloadInfos.put(ulContext, dinfo);
							sortedurlDownloadInfos.add(dinfo);
							dinfo.startTime = ulTime;
							dinfo.contextId = ulContext;

						}
					}

					// Events for a context whose HANDLE_CREATED was never seen are ignored.
					UrlDownloadInfo info = urlDownloadInfos.get(ulContext);
					if (info == null)
						return;

					if (ulStatus == IEBrowserEnum.INTERNET_STATUS_HANDLE_CLOSING) {
						info.endTime = ulTime;
					} else if (ulStatus == IEBrowserEnum.INTERNET_STATUS_RESOLVING_NAME) {
						info.dnsingTime = ulTime;
					} else if (ulStatus == IEBrowserEnum.INTERNET_STATUS_NAME_RESOLVED) {
						info.dnsedTime = ulTime;
					} else if (ulStatus == IEBrowserEnum.INTERNET_STATUS_CONNECTING_TO_SERVER) {
						info.connectingTime = ulTime;
					} else if (ulStatus == IEBrowserEnum.INTERNET_STATUS_CONNECTED_TO_SERVER) {
						info.connectedTime = ulTime;
					} else if (ulStatus == IEBrowserEnum.INTERNET_STATUS_SENDING_REQUEST) {
						info.sendingTime = ulTime;
						info.reqHead.add(sReqHead);
					} else if (ulStatus == IEBrowserEnum.INTERNET_STATUS_REQUEST_SENT) {
						info.sentTime = ulTime;
					} else if (ulStatus == IEBrowserEnum.INTERNET_STATUS_RECEIVING_RESPONSE) {
					} else if (ulStatus == IEBrowserEnum.INTERNET_STATUS_RESPONSE_RECEIVED) {
						// firstByteTime keeps the earliest response event while lastByteTime moves
						// forward with each one.
						if (info.firstByteTime <= 0) {
							info.firstByteTime = ulTime;
						}
						info.lastByteTime = ulTime;
					} else if (ulStatus == IEBrowserEnum.INTERNET_STATUS_REQUEST_COMPLETE) {
						if (info.firstRespHead == null)
							info.firstRespHead = sRespHead;
						else {
							info.lastRespHead = sRespHead;
						}
						// Fallback for a request that completed without any RESPONSE_RECEIVED
						// event.
						if (info.firstByteTime <= 0) {
							info.firstByteTime = ulTime;
						}
					} else if (ulStatus == IEBrowserEnum.INTERNET_STATUS_REDIRECT) {
						info.redirectTime = ulTime;
						info.redirectCount++;
					}

				} catch (Exception e) {
					// Errors are printed and swallowed so they never propagate back into the
					// browser callback.
					e.printStackTrace();
				}
			}

			@Override
			public void HttpHandlerReportProgress(String url, int statusCode,
					String statusText) {
			}

			@Override
			public void HttpHandlerReportData(String url, int grfBSCF,
					int ulProgress, int ulProgressMax) {
			}

			@Override
			public void HttpHandlerOnResponse(String url, String respHeaders,
					String redirectUrl, String redirectHeaders) {
			}

			@Override
			public void HttpHandlerBeginningTransaction(String url,
					String reqHeaders) {
			}

			@Override
			public void InternetProtocolStart(String url) {
				logger.debug("start download url:" + url);
				// The order of these URLs must line up with the order of HANDLE_CREATED records,
				// because fillData pairs the two lists by index and rejects the data when their
				// sizes differ.
				realDownloadUrls.add(url);
			}

			@Override
			public void DocumentComplete(String url) {
				// Wall-clock time, so it can be subtracted from navigateStartAbsoluteTime in
				// fillData.
				browserStatus.documentCompeleteTime = System
						.currentTimeMillis();

			}

			@Override
			public boolean OnStartUrl(String url) {
				return false;
			}

		});

		// Browser state and all collections are reset just before the real navigation so only this
		// page's events are measured.
		browser.clearInnerState();
		browser.clearSession();

		sortedurlDownloadInfos.clear();
		browserStatus.clear();
		urlDownloadInfos.clear();
		realDownloadUrls.clear();

		browser.setCache(true);
		// Paired with documentCompeleteTime for the total time, and used to turn item start times
		// into absolute values.
		browserStatus.navigateStartAbsoluteTime = System.currentTimeMillis();
		browser.navigate(url);

		boolean isTimeout = false;
		// Initial deadline: (60 + 10) * 1000 = 70000 ms from now.
		long timePointOut = System.currentTimeMillis() + (taskTimeoutSeconds + 10) * 1000;
		boolean isNavigateComplete = false;
		while (true) {
			// Pumping SWT events lets the browser make progress; the loop polls every 100 ms.
			display.readAndDispatch();

			// 导航完成后再等待10秒
			if (!isNavigateComplete && browser.isNavigateComplete()) {
				timePointOut = System.currentTimeMillis() + 10000;
				isNavigateComplete = true;
			}

			// Running out of time counts as a timeout only if navigation never completed. Even
			// then, TIME_OUT is reported below only when DocumentComplete also never fired.
			if (timePointOut < System.currentTimeMillis()) {
				// Example: if navigation completes at 5 s, the deadline moves to 15 s and the loop
				// ends without a timeout.
				if (!isNavigateComplete) {
					isTimeout = true;
				}
				break;
			}
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		browser.stop();
		CDNPageReportData pageRsp = new CDNPageReportData();
		if (isTimeout && browserStatus.documentCompeleteTime <= 0) {
			pageRsp.setErrorCode(ErrorCodeDef.TIME_OUT);
		} else {
			pageRsp.setErrorCode(ErrorCodeDef.OK);
		}

		browser.startFireStatusCallBackInfos();

		// fillData compares lTime and beforeStartTime directly with record times such as endTime
		// and startTime.
		browserStatus.lTime = browser.getNavigateEndTime();
		browserStatus.beforeStartTime = browser.getBeforeStartTime();
		browserStatus.afterStartTime = browser.getAfterStartTime();
		logger.debug("browserstatus: " + LogUtil.toString(browserStatus));

		// The boolean result is not checked; a rejected data set shows only as CLIENT_ERROR inside
		// pageRsp.
		fillData(url, pageRsp, browserStatus, sortedurlDownloadInfos,
				realDownloadUrls, browser.getBodyHtml(), true);
		ret.first = pageRsp;

		String html = browser.getBodyHtml();
		NekoHtmlParser parser = new NekoHtmlParser();
		Node root = parser.parseStandard(html);
		List<String> list1 = NodeUtil.getHtmlSubUrl(new URL(url), root, true,
				true, true, false);
		int p = url.lastIndexOf("/");
		String url2 = url + "/";
		if (p > url.indexOf("//") + 1) {
			url2 = url.substring(0, p + 1);
		}
		List<String> list2 = extractUrl(root, url2);
		// Duplicates are dropped, keeping NodeUtil's links first, then new ones from extractUrl.
		ret.second = merge(list1, list2);
		return ret;
	}

	public void dispose() throws Exception {
		// Releases the GDI handles, then the shell and the browser.
		OS.DeleteDC(orgHdcForShell);
		OS.DeleteDC(hdcForBrowserImage);
		OS.DeleteDC(browserHdc);
		OS.DeleteObject(bmpForBrowserImage);
		browser.getParent().dispose();
		browser.dispose();
	}

	/**
	 * Walks the connection stages in order and reports the first one that started but never
	 * finished. Example: dnsingTime 120 with dnsedTime 0 gives DNS_ERROR regardless of later
	 * fields; a record with a first byte and an end time gives OK.
	 */
	private String checkError(final UrlDownloadInfo info) {
		// A handle that closed without ever sending a request counts as OK.
		if (info.endTime > 0 && info.sendingTime <= 0) {
			return ErrorCodeDef.OK;
		}
		if (info.dnsingTime > 0 && info.dnsedTime <= 0) {
			return ErrorCodeDef.DNS_ERROR;
		} else if (info.connectingTime > 0 && info.connectedTime <= 0) {
			return ErrorCodeDef.CONN_TIMEOUT;
		} else if (info.sendingTime > 0 && info.sentTime <= 0) {
			return ErrorCodeDef.NETWORK_ERROR;
		} else if (info.firstByteTime <= 0) {
			return ErrorCodeDef.NETWORK_ERROR;
		} else if (info.disconnectingTime > 0 && info.disconnectedTime <= 0) {
			return ErrorCodeDef.CLIENT_ERROR;
		} else if (info.endTime <= 0) {
			return ErrorCodeDef.TIME_OUT;
		}
		return ErrorCodeDef.OK;

	}

	/**
	 * Builds the report from the ordered records and their URLs, modifying both lists in place;
	 * returns false and sets CLIENT_ERROR when the data cannot be paired.
	 */
	private boolean fillData(String downloadUrl, CDNPageReportData resp,
			BrowserStatus status, List<UrlDownloadInfo> urlDownloadInfos,
			List<String> realDownloadUrls, String html, boolean needReDownload) {
		// The lists are paired by index, so nothing recorded, unequal sizes or a navigation end
		// not after its start reject the whole data set.
		if (status.lTime > status.beforeStartTime
				&& urlDownloadInfos.size() > 0
				&& urlDownloadInfos.size() == realDownloadUrls.size()) {

			/**
			 * 排除重复
			 */
			{
				// Scanning backwards, each URL maps to its last index whose record has a response
				// header.
				HashMap<String, Integer> existCorrectUrls = new HashMap<String, Integer>();
				for (int idx = realDownloadUrls.size() - 1; idx >= 0; idx--) {
					String url = realDownloadUrls.get(idx);
					UrlDownloadInfo urlInfo = urlDownloadInfos.get(idx);
					if (!existCorrectUrls.containsKey(url)
							&& urlInfo.firstRespHead != null) {
						existCorrectUrls.put(url, idx);
					}
				}

				// Second backward pass marks every other index of such a URL as a duplicate; a URL
				// with no header keeps only its last occurrence. Example: URLs [A, B, A] with
				// headers [null, h, h] mark index 0, leaving [B, A].
				Set<String> existUrls = new HashSet<String>();
				List<Integer> dulPoss = new ArrayList<Integer>();
				for (int idx = realDownloadUrls.size() - 1; idx >= 0; idx--) {
					String url = realDownloadUrls.get(idx);
					if (existCorrectUrls.containsKey(url)) {
						if (existCorrectUrls.get(url) != idx) {
							dulPoss.add(idx);
						}
					} else if (existUrls.contains(url)) {
						dulPoss.add(idx);
					} else {
						existUrls.add(url);
					}
				}

				// dulPoss holds indices in descending order, so each removal leaves the indices
				// still to be removed unshifted; pos is an int, so remove(int) deletes by index.
				for (int idx = 0; idx < dulPoss.size(); idx++) {
					int pos = dulPoss.get(idx);
					urlDownloadInfos.remove(pos);
					realDownloadUrls.remove(pos);
				}
			}

			if (needReDownload) {
				// Shared work queue, consumed from the front under its own lock.
				final List<UrlDownloadInfo> needDealInfos = new LinkedList<UrlDownloadInfo>(
						urlDownloadInfos);
				final int threadCount = 5;
				Thread[] runningThread = new Thread[threadCount];
				for (int idx = 0; idx < threadCount; idx++) {
					runningThread[idx] = new Thread(new Runnable() {
						@Override
						public void run() {
							while (true) {
								UrlDownloadInfo info = null;
								int pos = 0;
								synchronized (needDealInfos) {
									if (!needDealInfos.isEmpty()) {
										// The queue is taken in list order, so the count already
										// taken is the item's index. Example: 8 records with 5
										// left gives pos 3.
										pos = urlDownloadInfos.size()
												- needDealInfos.size();
										info = needDealInfos.get(0);
										needDealInfos.remove(0);
									}
								}
								if (info == null) {
									return;
								}

								info.networkbytes = 0;
								info.datalen = -1;
								String firstRespHead = null;
								String lastRespHead = null;
								// Each recorded request header is sent again to the paired URL, so
								// a redirect chain adds the bytes of every hop.
								for (String req : info.reqHead) {
									HttpProtocolUtil.HttpResponseInfo realResp = HttpProtocolUtil
											.getResponse(req,
													realDownloadUrls.get(pos),
													5);
									if (realResp != null) {
										if (firstRespHead == null) {
											firstRespHead = realResp.head;
										} else {
											lastRespHead = realResp.head;
										}
										info.networkbytes += realResp.length;
										if (info.datalen < 0) {
											info.datalen = realResp.datalen;
										}
									}
								}
								// Original headers are kept when every replay failed.
								if (firstRespHead != null) {
									info.firstRespHead = firstRespHead;
								}
								if (lastRespHead != null) {
									info.lastRespHead = lastRespHead;
								}
							}
						}
					});
					runningThread[idx].start();
				}

				// Polls every 500 ms until all workers finish; an interrupted sleep ends the wait
				// early.
				while (true) {
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						break;
					}
					boolean allisend = true;
					for (int idx = 0; idx < threadCount; idx++) {
						if (runningThread[idx].isAlive()) {
							allisend = false;
							break;
						}
					}
					if (allisend)
						break;
				}
			}
			// The first remaining record is treated as the main document for all page-level
			// fields.
			UrlDownloadInfo info = urlDownloadInfos.get(0);

			// A TIME_OUT already set by download is not overwritten by the main record's status.
			if (ErrorCodeDef.OK.equals(resp.getErrorCode())) {
				resp.setErrorCode(checkError(info));
			}

			// Time from the main document's last byte (or its end) to navigation end. Example:
			// lTime 5000, lastByteTime 1200 gives "3.8".
			if (status.lTime > info.endTime) {
				if (info.lastByteTime > 0) {
					resp.setAdditionalDataTime((status.lTime - info.lastByteTime)
							/ 1000.0F + "");
				} else {
					resp.setAdditionalDataTime((status.lTime - info.endTime)
							/ 1000.0F + "");
				}

			} else {
				resp.setAdditionalDataTime("0");
			}

			if (status.lTime > info.firstByteTime && info.firstByteTime > 0) {
				resp.setOtherBytesTime((status.lTime - info.firstByteTime)
						/ 1000.0F + "");
			} else {
				resp.setOtherBytesTime("0");
			}

			// Wall-clock duration from navigate to DocumentComplete; "0" when DocumentComplete
			// never fired.
			if (status.documentCompeleteTime > status.navigateStartAbsoluteTime) {
				resp.setTotalDownLoadTime((status.documentCompeleteTime - status.navigateStartAbsoluteTime)
						/ 1000.0F + "");
			} else {
				resp.setTotalDownLoadTime("0");
			}

			long totalDownloadBytes = 0;
			long totalDownloadDataBytes = 0;
			// Sums across all records, including the main document.
			for (UrlDownloadInfo oneinfo : urlDownloadInfos) {
				totalDownloadBytes += oneinfo.networkbytes;
				totalDownloadDataBytes += oneinfo.datalen;
			}

			resp.setNetwordBytes(totalDownloadBytes + "");
			resp.setContentBytes(totalDownloadDataBytes + "");
			// Object count excludes the main document.
			resp.setPageObjectNum((urlDownloadInfos.size() - 1) + "");
			resp.setProtocolType("http");
			// Measured from the start of the second record, the first one after the main document.
			if (urlDownloadInfos.size() > 1) {
				resp.setContextDownLoadTime((status.lTime - urlDownloadInfos
						.get(1).startTime)
						/ 1000.0F + "");
			} else {
				resp.setContextDownLoadTime("0");
			}
			if (status.firstImageTime > 0) {
				resp.setFirstScreenTime(status.firstImageTime / 1000.0F + "");
			} else {
				resp.setFirstScreenTime("0");
			}
			resp.setPageOpenTime((status.afterStartTime - status.beforeStartTime)
					/ 1000.0F + "");
			if (info.disconnectedTime > info.disconnectingTime) {
				resp
						.setCloseConnectionTime((info.disconnectedTime - info.disconnectingTime)
								/ 1000.0F + "");
			} else {
				resp.setCloseConnectionTime("0");
			}
			if (info.connectedTime > info.connectingTime) {
				resp.setConnectionTime((info.connectedTime - info.connectingTime)
						/ 1000.0F + "");
			} else {
				resp.setConnectionTime("0");
			}
			if (info.dnsedTime > info.dnsingTime) {
				resp.setDNSTime((info.dnsedTime - info.dnsingTime) / 1000.0F
						+ "");
			} else {
				resp.setDNSTime("0");
			}
			// Main document durations are measured from its handle creation time.
			if (info.firstByteTime > info.startTime) {
				resp.setFirstByteTime((info.firstByteTime - info.startTime)
						/ 1000.0F + "");
			} else {
				resp.setFirstByteTime("0");
			}
			if (info.endTime > info.startTime) {
				// Prefers the last response byte and falls back to handle close.
				if (info.lastByteTime > info.startTime) {
					resp.setMainURLTime((info.lastByteTime - info.startTime)
							/ 1000.0F + "");
				} else {
					resp.setMainURLTime((info.endTime - info.startTime)
							/ 1000.0F + "");
				}
			} else {
				resp.setMainURLTime("0");
			}
			if (info.sentTime > info.sendingTime) {
				resp.setRequestTime((info.sentTime - info.sendingTime)
						/ 1000.0F + "");
			} else {
				resp.setRequestTime("0");
			}
			resp.setSSLTime("0");// 未知
			// Absolute wall-clock start in milliseconds, as a string.
			resp.setStartTime(status.navigateStartAbsoluteTime + "");
			resp.setContentBytes(HttpHeadUtil
					.getContentLength(info.firstRespHead)
					+ "");
			resp.setFileSize(info.datalen + "");
			resp.setHttpCode(HttpHeadUtil.getStatusCode(info.firstRespHead)
					+ "");
			resp.setHttpHeader(info.firstRespHead);
			resp.setRedirectNum(info.redirectCount + "");
			if (info.redirectTime > info.startTime) {
				resp.setRedirectTime((info.redirectTime - info.startTime)
						/ 1000.0F + "");
			} else {
				resp.setRedirectTime("0");
			}

			if (info.reqHead.size() > 0) {
				resp.setHttpRequestHeader(info.reqHead.get(0));
			}

			resp.setFileType(HttpHeadUtil.getContentType(info.firstRespHead));

			// One PageItem per record, paired by index with realDownloadUrls.
			List<PageItem> items = new ArrayList<PageItem>();
			for (int idx = 0; idx < urlDownloadInfos.size(); idx++) {
				info = urlDownloadInfos.get(idx);
				PageItem item = new PageItem();
				item.setErrorCode(checkError(info));
				if (info.disconnectedTime > info.disconnectingTime) {
					item
							.setCloseConnectionTime((info.disconnectedTime - info.disconnectingTime)
									/ 1000.0F + "");
				} else {
					item.setCloseConnectionTime("0");
				}
				if (info.connectedTime > info.connectingTime) {
					item.setConnectionTime((info.connectedTime - info.connectingTime)
							/ 1000.0F + "");
				} else {
					item.setConnectionTime("0");
				}
				if (info.dnsedTime > info.dnsingTime) {
					item.setDNSTime((info.dnsedTime - info.dnsingTime)
							/ 1000.0F + "");
				} else {
					item.setDNSTime("0");
				}
				if (info.firstByteTime > info.startTime) {
					item.setFirstByteTime((info.firstByteTime - info.startTime)
							/ 1000.0F + "");
				} else {
					item.setFirstByteTime("0");
				}
				if (info.sentTime > info.sendingTime) {
					item.setRequestTime((info.sentTime - info.sendingTime)
							/ 1000.0F + "");
				} else {
					item.setRequestTime("0");
				}
				// Time from first byte to last byte, or to handle close when no later byte time
				// exists; "0" without a first byte.
				if (info.endTime > info.firstByteTime && info.firstByteTime > 0) {
					if (info.lastByteTime > info.startTime) {
						item.setOtherBytesTime((info.lastByteTime - info.firstByteTime)
								/ 1000.0F + "");
					} else {
						item.setOtherBytesTime((info.endTime - info.firstByteTime)
								/ 1000.0F + "");
					}
				} else {
					item.setOtherBytesTime("0");
				}

				// Converts a record time to wall clock by offsetting from beforeStartTime.
				// Example: beforeStartTime 1000, startTime 1250, navigateStartAbsoluteTime 90000
				// gives "90250".
				if (info.startTime > status.beforeStartTime) {
					item.setStarttime((info.startTime - status.beforeStartTime
							+ status.navigateStartAbsoluteTime)
							+ "");
				} else {
					item.setStarttime("0");
				}

				if (info.endTime > info.startTime) {
					if (info.lastByteTime > info.startTime) {
						item
								.setTotalDownLoadTime((info.lastByteTime - info.startTime)
										/ 1000.0F + "");
					} else {
						item.setTotalDownLoadTime((info.endTime - info.startTime)
								/ 1000.0F + "");
					}
				} else {
					item.setTotalDownLoadTime("0");
				}

				item.setSSLTime("0");// 未知
				item.setContentBytes(HttpHeadUtil
						.getContentLength(info.firstRespHead)
						+ "");
				item.setFileSize(info.datalen + "");
				item.setHttpCode(HttpHeadUtil.getStatusCode(info.firstRespHead)
						+ "");
				item.setHttpHeader(info.firstRespHead);
				item.setRedirectNum(info.redirectCount + "");
				if (info.redirectTime > info.startTime) {
					item.setRedirectTime((info.redirectTime - info.startTime)
							/ 1000.0F + "");
				} else {
					item.setRedirectTime("0");
				}
				if (info.reqHead.size() > 0) {
					item.setHttpRequestHeader(info.reqHead.get(0));
				}

				item.setURL(realDownloadUrls.get(idx));
				item.setFileType(HttpHeadUtil.getContentType(info.firstRespHead));
				item.setNetwordBytes(info.networkbytes + "");
				URL url = null;
				try {
					// An unparsable item URL marks the whole report URL_ERROR and skips the POP IP
					// lookup, but the item is still added.
					url = new URL(item.getURL());
				} catch (Exception e) {
					resp.setErrorCode(ErrorCodeDef.URL_ERROR);
				}
				if (url != null) {
					// Resolves the item's host so the report records which server address served
					// it.
					item.setPOPIP(DnsServers.getIp(url.getHost()));
				}

				items.add(item);
			}

			resp.setItems(items);
			return true;
		} else {
			// Sizes are logged and stored so a mismatch between records and URLs can be diagnosed.
			resp.setErrorCode(ErrorCodeDef.CLIENT_ERROR);
			String error = "urlDownloadInfos.size(): " + urlDownloadInfos.size()
					+ ", realDownloadUrls.size(): " + realDownloadUrls.size();
			resp.setErrorDescription(error);
			logger.error(error);
			return false;
		}
	}

	/**
	 * Ordered union of both lists; the map serves only as a seen-set, so [a, b] and [b, c] give
	 * [a, b, c].
	 */
	private List<String> merge(List<String> list1, List<String> list2) {
		HashMap<String, String> map = new HashMap<String, String>();
		List<String> list3 = new ArrayList<String>();
		for (int i = 0; i < list1.size(); i++) {
			String s = list1.get(i);
			if (!map.containsKey(s)) {
				map.put(s, null);
				list3.add(s);
			}
		}
		for (int i = 0; i < list2.size(); i++) {
			String s = list2.get(i);
			if (!map.containsKey(s)) {
				map.put(s, null);
				list3.add(s);
			}
		}
		return list3;
	}

	/**
	 * Collects resolved anchor targets in document order, starting from root.
	 */
	private List<String> extractUrl(Node root, String url) {
		List<String> list = new ArrayList<String>();
		extractUrl(root, list, url);
		return list;
	}

	/**
	 * Depth-first walk that adds resolved href values of a or A elements, then recurses into every
	 * child.
	 */
	private void extractUrl(Node node, List<String> list, String url) {
		if (node == null)
			return;
		if (node.getNodeName().equals("a") || node.getNodeName().equals("A")) {
			NamedNodeMap map = node.getAttributes();
			String value = null;
			Node n = map.getNamedItem("HREF");
			if (n != null)
				value = n.getNodeValue();
			// Checked after "HREF", so a lowercase href wins when both are present.
			n = map.getNamedItem("href");
			if (n != null)
				value = n.getNodeValue();
			// Missing values and fragment-only links such as "#top" are skipped.
			if (value != null && !value.trim().startsWith("#")) {
				String fullUrl = value.trim();
				if (fullUrl.startsWith("/")) {
					String prefix = url;
					int p = fullUrl.startsWith("//") ? url.indexOf("//") : url.indexOf("/", url.indexOf("//") + 2);
					if (p > 0) {
						prefix = url.substring(0, p);
					}
					fullUrl = prefix + fullUrl;
				} else if (fullUrl.startsWith("http://")
						|| fullUrl.startsWith("https://")) {
				} else {
					// Anything not rooted and not absolute http(s) is appended to the base
					// directory.
					fullUrl = url + fullUrl;
				}
				list.add(fullUrl);
			}
		}
		NodeList childs = node.getChildNodes();
		if (childs == null)
			return;
		for (int i = 0; i < childs.getLength(); i++) {
			Node child = childs.item(i);
			extractUrl(child, list, url);
		}
	}

	/**
	 * Runs one download against a fixed address and prints the report and link list.
	 */
	public static void main(String[] args) throws Exception {
		Crawler c = new Crawler();
		Pair<CDNPageReportData, List<String>> data = c
				.download("http://www.portal.example/group/solution/qyjz/MobilePortal/solution/qyjz/index.do?method=enterInfo");
		System.out.println(LogUtil.toString(data));
	}
}

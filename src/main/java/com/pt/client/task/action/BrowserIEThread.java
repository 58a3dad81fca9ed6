/*
 * Runs a single UI thread that owns an embedded browser widget in an SWT shell and executes page,
 * CDN page, multi-step transaction and FLV player tasks one at a time. runTask puts a task and its
 * report object into two volatile fields and waits; the loop in run picks them up, navigates,
 * pumps SWT events until a deadline, then clears both fields in its finally block to release the
 * caller. During a load, the event listener fills per-connection timing records and a list of
 * started URLs. fillData pairs these by position, removes duplicates, can replay requests for byte
 * counts, and writes the report fields.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.CDNPageTestTask;
import com.hongganju.communication.data.peerTask.FlvTestTask;
import com.hongganju.communication.data.peerTask.PageTestTask;
import com.hongganju.communication.data.peerTask.TransactionTestTask;
import com.hongganju.communication.data.reportData.CDNPageReportData;
import com.hongganju.communication.data.reportData.FlvItem;
import com.hongganju.communication.data.reportData.FlvReportData;
import com.hongganju.communication.data.reportData.PageItem;
import com.hongganju.communication.data.reportData.PageReportData;
import com.hongganju.communication.data.reportData.ReportDataBase;
import com.hongganju.communication.data.reportData.TransactionReportData;
import com.pt.client.conf.ErrorCodeDef;
import com.pt.client.ie.CalcDataInImage;
import com.pt.client.ie.HttpHeadUtil;
import com.pt.client.ie.HttpProtocolUtil;
import com.pt.client.ie.IEBrowserEnum;
import com.pt.client.ie.IEBrowserG;
import com.pt.client.ie.ImageUtil;
import com.pt.client.net.tool.DnsServers;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lotus.alg.lang.Pair;
import lotusroots.algorithms.advance.StringUtil;

import lotusroots.algorithms.io.FileUtil;
import lotusroots.algorithms.io.PathFinder;
import lotusroots.algorithms.util.LogUtil;
import lotusroots.algorithms.util.SystemUtil;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 专一用来执行ie浏览
 *
 */
public class BrowserIEThread implements Runnable {

	/**
	 * One logger for the class; run checks isDebugEnabled both to decide where the shell is placed
	 * and whether to log each status callback.
	 */
	static Logger logger = Logger.getLogger(BrowserIEThread.class);

	/**
	 * Per-navigation browser state that the event listener and the task loop share. clear() is
	 * called at the start of each task, and clearKeepingPatterns() is called between steps or
	 * after a preload, so that timings never carry over from one load to the next.
	 */
	public static class BrowserStatus {
		/**
		 * Set from browser.getNavigateEndTime(). fillData subtracts callback times such as
		 * lastByteTime and firstByteTime from it, and it must be greater than beforeStartTime or
		 * fillData reports CLIENT_ERROR.
		 */
		public long lTime;             /** 工具栏启动到结束时间 */
		public long beforeStartTime;   /** 开始下载开始时间 */
		public long afterStartTime;    /** 页面展示时间 */
		/**
		 * Wall-clock milliseconds from System.currentTimeMillis() taken just before navigate. It
		 * is reported as the start time, is the base for totalDownloadTime, and is used to convert
		 * each item's start time to wall-clock time.
		 */
		public long navigateStartAbsoluteTime; /** 开始请求的绝对时间 */
		/**
		 * Difference between the time CalcDataInImage reports and the monotonic start in
		 * milliseconds; fillData reports "0" for any value of zero or below.
		 */
		public long firstImageTime;    /** 首屏出现时间 */

		/**
		 * Compressed screenshot bytes that fillData base64-encodes into the report. They stay null
		 * when the task's cut-screen option is "0", and then no picture is set.
		 */
		public byte[] imageData;       /** 截屏图片 */

		/** docComplete 事件时间 */
		public long documentCompeleteTime;

		/** 记录被防圈的地址 */
		public List<Pattern> patternOfExcludeUrls = new ArrayList<Pattern>();
		/**
		 * When this list is empty, OnStartUrl checks only the exclude list; when it is not empty,
		 * a URL must fully match one of its patterns before the exclude list is consulted.
		 */
		public List<Pattern> patternOfIncludeUrls = new ArrayList<Pattern>();

		/**
		 * Resets every timing to 0, drops the screenshot and empties both pattern lists in place,
		 * so any code holding these list references sees them empty.
		 */
		public void clear() {
			this.lTime = 0;
			this.afterStartTime = 0;
			this.beforeStartTime = 0;
			this.navigateStartAbsoluteTime = 0;
			this.firstImageTime = 0;
			this.imageData = null;

			this.documentCompeleteTime = 0;

			this.patternOfExcludeUrls.clear();
			this.patternOfIncludeUrls.clear();
		}

		/** Clears like clear() but keeps the task's URL patterns, for a reset within one task. */
		public void clearKeepingPatterns() {
			// The lists are copied first because clear() empties the same list objects that would
			// otherwise be re-added.
			List<Pattern> exclude = new ArrayList<Pattern>(this.patternOfExcludeUrls);
			List<Pattern> include = new ArrayList<Pattern>(this.patternOfIncludeUrls);
			clear();
			this.patternOfExcludeUrls.addAll(exclude);
			this.patternOfIncludeUrls.addAll(include);
		}

		/**
		 * Copies the timing fields and builds new pattern lists so later clear() calls on the
		 * original do not empty them. The imageData array reference is shared rather than copied.
		 */
		public BrowserStatus clone() {
			BrowserStatus ret = new BrowserStatus();
			ret.lTime = this.lTime;
			ret.beforeStartTime = this.beforeStartTime;
			ret.afterStartTime = this.afterStartTime;
			ret.navigateStartAbsoluteTime = this.navigateStartAbsoluteTime ;
			ret.firstImageTime = this.firstImageTime;
			ret.imageData = this.imageData;

			ret.documentCompeleteTime = this.documentCompeleteTime;

			ret.patternOfExcludeUrls = new ArrayList<Pattern>();
			ret.patternOfExcludeUrls.addAll(this.patternOfExcludeUrls);

			ret.patternOfIncludeUrls = new ArrayList<Pattern>();
			ret.patternOfIncludeUrls.addAll(this.patternOfIncludeUrls);

			return ret;
		}
	}

	/** url下载信息 */
	public static class UrlDownloadInfo {
		/**
		 * Every time field holds the ulTime value from InternetStatusCallback for that event, and
		 * 0 means the event never arrived; checkError and fillData's "> 0" tests depend on that.
		 */
		public long startTime;                 /** 开始下载 */
		public long startTimeUsingMs;          /** 开始下载相对时间(ms) */
		public long endTime;                   /** 结束下载 */
		public long dnsingTime;                /** 开始dns */
		public long dnsedTime;                 /** 结束dns */
		public long connectingTime;            /** 开始 Connection */
		public long connectedTime;             /** 结束 Connection */
		public long sendingTime;               /** 开始发送请求 */
		public long sentTime;                  /** 请求已结束发送 */
		public long firstByteTime;             /** 服务器首字节返回 */
		public long lastByteTime;              /** 服务器字节返回完成 */

		public long disconnectingTime;         /** DisConnection */
		public long disconnectedTime;          /** DisConnection */
		public long redirectTime;              /** 重定向 */
		/**
		 * Gets one entry per SENDING_REQUEST event, so a redirected request collects several
		 * headers; the re-download replays each one in order.
		 */
		public List<String> reqHead =  new ArrayList<String>();
		/**
		 * Set by the first REQUEST_COMPLETE event; later ones go to lastRespHead. During
		 * re-download, fillData replaces it with the first replayed response head when one was
		 * obtained. A non-null value marks the record as a completed download during duplicate
		 * removal.
		 */
		public String firstRespHead; /** head 中内容 */
		public String lastRespHead; /** head 中内容 */
		/**
		 * The ulContext key under which InternetStatusCallback stored this record.
		 */
		public int contextId;
		public int redirectCount;
		/**
		 * Zeroed and then summed over every replayed request during re-download; it stays 0 when
		 * fillData skips the re-download.
		 */
		public int networkbytes;     /** 包括http包头和数据包在内的字节数 */
		/**
		 * Set to -1 before replay and then taken from the first non-null response. It stays -1
		 * when every replay returns null, and that -1 is added to the content-byte total.
		 */
		public int datalen;          /** 只是数据包字节数,Content-Length,解码前数据 */
	}

	/**
	 * Snapshot of one transaction step, kept until every step has loaded so that fillData can run
	 * afterwards.
	 */
	public static class TransactionTaskTmpInfo {
		public String fullUrl;
		public PageReportData pageRsp;
		public BrowserStatus status;
		public List<UrlDownloadInfo> sortedurlDownloadInfos;
		public List<String> realDownloadUrls;
		public String html;

		public TransactionTaskTmpInfo(String fullUrl, PageReportData pageRsp, BrowserStatus status, List<UrlDownloadInfo> sortedurlDownloadInfos, List<String> realDownloadUrls, String html){
			this.fullUrl = fullUrl;
			this.pageRsp = pageRsp;
			// The status is cloned and the two lists are copied because the transaction loop
			// clears the shared browserStatus, sortedurlDownloadInfos and realDownloadUrls before
			// the next step.
			this.status = status.clone();
			this.sortedurlDownloadInfos = new ArrayList<UrlDownloadInfo>();
			this.sortedurlDownloadInfos.addAll(sortedurlDownloadInfos);
			this.realDownloadUrls = new ArrayList<String>();
			this.realDownloadUrls.addAll(realDownloadUrls);
			this.html = html;
		}
	}


	/**
	 * Outer shell size; the browser gets the shell's client area, and the memory bitmap and
	 * screenshots use that size.
	 */
	int shellWidth = 800;
	int shellHeight = 600;
	IEBrowserG browser;
	/**
	 * Hand-off slots between the runTask caller and the UI thread. runTask writes resp and the
	 * timeout before task, so the worker's volatile read of a non-null task also sees those
	 * earlier writes.
	 */
	volatile Object task;
	volatile Object resp;
	/**
	 * Each page load's first deadline is this many seconds plus 10. For example, 30 gives a limit
	 * of 40,000 ms after navigation starts.
	 */
	long taskTimeoutSeconds;
	int orgHdcForShell;      /// 最初的hdc
	/**
	 * Memory DC that drawPage renders snapshots into. CalcDataInImage samples it, and the final
	 * screenshot is read pixel by pixel from it, so the picture is the last snapshot taken.
	 */
	int hdcForBrowserImage;  /// 内存中创建的hdc
	int bmpForBrowserImage;  /// 内存中创建的bmp
	int browserHdc;          /// 浏览器的hdc

	static char[] m_byteToHexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * Lazily created single instance; the constructor is private so only getInstance makes it.
	 */
	static BrowserIEThread me;

	/**
	 * Only true while run is active. runTask refuses tasks when it is false, and run sets it to
	 * false on an old browser version or when the outer loop fails.
	 */
	boolean isRunning = false;
	boolean isDebug = false;
	/**
	 * Read once when the instance is built; isOverWin7 parses its version string.
	 */
	SystemUtil.OsInfo osinfo = SystemUtil.getOsInf();

	private BrowserIEThread() {

	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances.
	 */
	public static synchronized BrowserIEThread getInstance() {
		if ( me == null ) {
			me = new BrowserIEThread();
		}
		return me;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	/**
	 * Parses the OS version as a float; any version string that fails to parse makes the method
	 * return false through the empty catch.
	 */
	private boolean isOverWin7() {
		try {
			float d = Float.valueOf(osinfo.getOsVersion());
			if (d >= 6.1) {
				return true;
			}
			return false;
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Creates a new thread on each call, so it should be called once: the SWT display and the
	 * browser belong to whichever thread runs run.
	 */
	public void start() {
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Creates the display and the browser on this thread, then loops forever taking tasks. SWT
	 * widgets may only be touched from the thread that created their display, which is why every
	 * browser call happens here.
	 */
	public void run() {
		isRunning = true;
		// When the version is below 7 the thread exits at once with isRunning false, so every
		// later runTask returns false.
		if (IEBrowserG.getIeVersion() < 7) {
			this.isRunning = false;
			return;
		}

		try {
			Display display = new Display();
			// The shell hosts the browser through a FillLayout, so the browser fills the shell's
			// client area.
			Shell shell = new Shell(display, 2084); // 创建主窗口
			shell.setLayout(new FillLayout());
			browser = new IEBrowserG(shell, 0);
			if(logger.isDebugEnabled()) {
				shell.setBounds(0, 0, shellWidth, shellHeight);
			} else {
				// With debug logging off, the shell is placed at y=2000 so it sits off the visible
				// screen while still being a real open window.
				shell.setBounds(0, 2000, shellWidth, shellHeight);
			}
			shell.open();

			// The client area is read after open(), because the memory bitmap, drawPage and the
			// pixel loops all use these dimensions.
			final int browserWidth = shell.getClientArea().width;
			final int browserHeight = shell.getClientArea().height;

			browser.navigate("about:blank");

			// Gets a DC for the shell, then a compatible memory DC with a bitmap of the browser's
			// size selected into it, so drawPage has a surface to paint snapshots on.
			orgHdcForShell = OS.GetDC(shell.handle);
			hdcForBrowserImage = OS.CreateCompatibleDC(orgHdcForShell);
			bmpForBrowserImage = OS.CreateCompatibleBitmap(orgHdcForShell, browserWidth, browserHeight);
			OS.SelectObject(hdcForBrowserImage, bmpForBrowserImage);
			browserHdc = OS.GetDC(browser.getHwnd());

			// This state and the three collections below are final locals captured by the listener
			// and reused across every task; each task branch clears them before navigating.
			final BrowserStatus browserStatus = new BrowserStatus();

			// Records in the order their connection handles were created. fillData assumes the
			// index of each record matches the index of the same download in realDownloadUrls.
			final List<UrlDownloadInfo> sortedurlDownloadInfos = new ArrayList<UrlDownloadInfo>();

			/** 记录context的所有下载记录 */
			final Map<Integer, UrlDownloadInfo> urlDownloadInfos = new HashMap<Integer, UrlDownloadInfo>();
			// URLs in the order the browser started fetching them, filled by
			// InternetProtocolStart.
			final List<String> realDownloadUrls = new ArrayList<String>();

			// Listener callbacks arrive while display.readAndDispatch() runs in the loops below,
			// on this same thread, so the plain collections need no locking.
			browser.setEventListener(new IEBrowserG.EventListener() {
				public void StatusTextChange(String status) {

				}

				@Override
				public void DocumentComplete(String url) {
					// A value above 0 marks that the document finished. On a timeout, a task is
					// only reported as TIME_OUT if this is still 0.
					browserStatus.documentCompeleteTime = System.currentTimeMillis();
				}

				// Builds the per-connection timing record from WinINet-style status events, keyed
				// by ulContext. Each event writes its ulTime into the matching field, and
				// exceptions are printed so that one bad event cannot break dispatch.
				public void InternetStatusCallback(int ulInternet,
						int ulContext, int ulStatus, int ulTime,
						String sReqHead, String sRespHead, int ulRealReqHeadLen,
						int ulRealRespHeadLen) {

					if (logger.isDebugEnabled())
						logger.debug("ulInternet:" + ulInternet + ",ulContext:" + ulContext
								+ ", ulStatus:" + ulStatus + ", ulTime:" + ulTime);

					//统计各种事件
					try {
						// Context values below 10000 and statuses above COOKIE_HISTORY are
						// ignored, so only the handles this code tracks produce records.
						if ( ulContext < 10000 || ulStatus > IEBrowserEnum.INTERNET_STATUS_COOKIE_HISTORY) {
							//小于10000的context忽略
							return;
						}

						// A context whose earlier record already has an endTime is being reused
						// for a new request. The old map entry is dropped so that a fresh record
						// starts, while the old one stays in sortedurlDownloadInfos.
						if ( ulStatus == IEBrowserEnum.INTERNET_STATUS_HANDLE_CREATED) {
							if (urlDownloadInfos.containsKey(ulContext) && urlDownloadInfos.get(ulContext).endTime > 0) {
								urlDownloadInfos.remove(ulContext);  /** 去掉已经使用过 ulContext */
							}

							if (!urlDownloadInfos.containsKey(ulContext)) {
								UrlDownloadInfo dinfo = new UrlDownloadInfo();
								urlDownloadInfos.put(ulContext, dinfo);
								sortedurlDownloadInfos.add(dinfo) ;
								dinfo.startTime = ulTime;
								dinfo.contextId = ulContext;
							}
						}

						// Events for a context with no HANDLE_CREATED seen since the last clear
						// have no record and are dropped.
						UrlDownloadInfo info = urlDownloadInfos.get(ulContext);
						if (info == null) {
							return;
						}

						if ( ulStatus == IEBrowserEnum.INTERNET_STATUS_HANDLE_CLOSING ) {
							info.endTime = ulTime;
						}

						if ( ulStatus == IEBrowserEnum.INTERNET_STATUS_RESOLVING_NAME) {
							info.dnsingTime = ulTime;
						}

						if ( ulStatus == IEBrowserEnum.INTERNET_STATUS_NAME_RESOLVED) {
							info.dnsedTime = ulTime;
						}

						if ( ulStatus == IEBrowserEnum.INTERNET_STATUS_CONNECTING_TO_SERVER) {
							info.connectingTime = ulTime;
						}

						if ( ulStatus == IEBrowserEnum.INTERNET_STATUS_CONNECTED_TO_SERVER) {
							info.connectedTime = ulTime;
						}

						if ( ulStatus == IEBrowserEnum.INTERNET_STATUS_SENDING_REQUEST) {
							info.sendingTime = ulTime;
							info.reqHead.add(sReqHead);
						}

						if ( ulStatus == IEBrowserEnum.INTERNET_STATUS_REQUEST_SENT) {
							info.sentTime = ulTime;
						}

						if ( ulStatus == IEBrowserEnum.INTERNET_STATUS_RECEIVING_RESPONSE) {

						} else if ( ulStatus == IEBrowserEnum.INTERNET_STATUS_RESPONSE_RECEIVED) {
							// Only the first RESPONSE_RECEIVED sets firstByteTime, while every one
							// moves lastByteTime forward; for example, events at 120, 180 and 240
							// give first 120 and last 240.
							if (info.firstByteTime <= 0) {
								info.firstByteTime = ulTime;
							}
							info.lastByteTime = ulTime;
						} else if (ulStatus == IEBrowserEnum.INTERNET_STATUS_REQUEST_COMPLETE) {
							// The first completion fills firstRespHead and any later one
							// overwrites lastRespHead. firstByteTime is also set here if no
							// response event came before.
							if (info.firstRespHead == null) info.firstRespHead = sRespHead;
							else info.lastRespHead = sRespHead;
							if (info.firstByteTime <= 0) {
								info.firstByteTime = ulTime;
							}
						} else if ( ulStatus == IEBrowserEnum.INTERNET_STATUS_REDIRECT) {
							// Keeps the latest redirect time and counts every redirect on this
							// context.
							info.redirectTime = ulTime;
							info.redirectCount ++;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void HttpHandlerBeginningTransaction(String url,
						String reqHeaders) {

				}

				@Override
				public void HttpHandlerOnResponse(String url,
						String respHeaders, String redirectUrl,
						String redirectHeaders) {

				}

				@Override
				public void HttpHandlerReportData(String url, int grfBSCF,
						int ulProgress, int ulProgressMax) {

				}

				@Override
				public void HttpHandlerReportProgress(String url,
						int ulStatusCode, String szStatusText) {

				}

				@Override
				public void InternetProtocolStart(String url) {
					if (logger.isDebugEnabled()) {
						logger.debug("start download url:" + url);
					}

					// Its order must match the order of HANDLE_CREATED records, because fillData
					// pairs the two lists by index.
					realDownloadUrls.add(url);
				}

				public boolean OnStartUrl(String url) {
					if (!browserStatus.patternOfIncludeUrls.isEmpty()) {
						boolean isInclude =false;
						for (Pattern p : browserStatus.patternOfIncludeUrls) {
							Matcher m = p.matcher(url);
							if (m.matches()) {
								isInclude = true;
								break;
							}
						}

						// matches() requires the whole URL to match, not just part of it, so
						// include patterns usually need a trailing .* to cover paths.
						if (!isInclude) return true;

						// 如果在includeurl范围内，需要判断excludeurl
						boolean isExclude = false;
						for (Pattern p : browserStatus.patternOfExcludeUrls) {
							Matcher m = p.matcher(url);
							if (m.matches()) {
								isExclude = true;
								break;
							}
						}

						return isExclude;
					} else {
						boolean isExclude = false;
						for (Pattern p : browserStatus.patternOfExcludeUrls) {
							Matcher m = p.matcher(url);
							if (m.matches()) {
								isExclude = true;
								break;
							}
						}
						return isExclude;
					}
				}
			});

			// The label lets each task branch jump straight back to waiting with continue
			// taskLoop, and the finally block still runs before the next pass.
			taskLoop:
			while (true) {
				// Events are pumped even while idle, which keeps the shell responsive; the 10 ms
				// sleep keeps the idle loop from spinning.
				display.readAndDispatch();
				Thread.sleep(10);
				if ( task == null ) continue;

				try {
					// This branch must stay ahead of the PageTestTask check. It passes testTask to
					// the PageTestTask overload of fillData, so a TransactionTestTask is also a
					// PageTestTask and would otherwise be taken as a single page.
					if ( task instanceof TransactionTestTask ) {
						TransactionTestTask testTask = (TransactionTestTask) task;
						final TransactionReportData respData = (TransactionReportData)resp;

						List<PageReportData> pageDatas = new ArrayList<PageReportData>();
						// The page list is attached to the report before any step runs, so the
						// report shows partial results if a step throws.
						respData.setPageReportDatas(pageDatas);

						// A previous task's URL patterns are dropped; each step below keeps these.
						browserStatus.clear();
						/** 是否有被防圈的url */
						if (testTask.getExcludeUrlList() != null
								&& !testTask.getExcludeUrlList().isEmpty()) {
							// Each non-blank line of the exclude list is compiled as a separate
							// regex; an invalid pattern throws PatternSyntaxException, which the
							// catch below reports as DOWNLOAD_ERROR_IE_THREAD.
							String[] noturls = testTask.getExcludeUrlList().split("\n");
							for (String noturl : noturls) {
								noturl = noturl.trim();
								if (noturl.isEmpty()) continue;
								browserStatus.patternOfExcludeUrls.add(Pattern.compile(noturl));
							}
						}

						if(testTask.getIncludeUrlList() != null
								&& !testTask.getIncludeUrlList().isEmpty()){
							String[] inurls = testTask.getIncludeUrlList().split("\n");
							for(String inurl : inurls){
								inurl = inurl.trim();
								if(inurl.isEmpty()) continue;
								browserStatus.patternOfIncludeUrls.add(Pattern.compile(inurl));
							}
						}

						String script = testTask.getTransactionScript();
						// Decodes the transaction script into steps, each with a URL, method,
						// parameter pairs, headers and check-text settings used below.
						List<BadBoyScriptUtil.ScriptUrl> scripturls = BadBoyScriptUtil.decode(script);
						if (scripturls == null || scripturls.size() <= 0) {
							respData.setErrorCode(ErrorCodeDef.TRANSACTION_ERROR);
						}

						// 清除缓存
						if("true".equals(testTask.getClearCache())){
							// Only the literal "true" clears the session and turns caching off;
							// any other value leaves the cache setting from the previous task.
							browser.clearSession();
							browser.setCache(false);
						}

						// HTML body of the previous step; "ref_page=" parameters read values out
						// of it.
						String prePage = null;

						List<TransactionTaskTmpInfo> taskTmpInfos =new ArrayList<TransactionTaskTmpInfo>();

						for(BadBoyScriptUtil.ScriptUrl url : scripturls) {
							// Each step starts by stopping the browser and resetting its state and
							// every shared collection, so a download still running from the last
							// step cannot add records to this one.
							browser.stop();
							browser.clearInnerState();

							// 防止上一次没下载完毕只要有回应就算成功
							sortedurlDownloadInfos.clear() ;

							// 第一次就置为空
							browserStatus.clearKeepingPatterns();
							urlDownloadInfos.clear();
							realDownloadUrls.clear() ;

							// A new analyser per step, so first-screen detection only sees this
							// step's snapshots.
							final CalcDataInImage cdii = new CalcDataInImage();

							PageReportData pageRsp = new PageReportData();
							// The step's report entry is added before the URL is checked, so
							// skipped steps still appear with their error code.
							respData.getPageReportDatas().add(pageRsp);

							String fullUrl = url.url;
							String postData = null;

							// For POST, the parameters become the body as name=value pairs joined
							// by '&', and fullUrl stays the bare URL.
							if (url.method.equalsIgnoreCase("post")) {
								StringBuilder data = new StringBuilder();
								if (url.params != null) {
									for (Pair<String, String> pv : url.params) {
										String second = pv.second;
										// A value such as "ref_page=token=(\w+)" uses the text
										// after the nine-character prefix as a regex on the
										// previous page. If that page contains "token=ab12", the
										// value sent is "ab12"; with no match, getParamFromHtml
										// returns null and the builder appends the text "null".
										if (pv.second.startsWith("ref_page=") && prePage != null) {
											second = getParamFromHtml(prePage, pv.second.substring(9));
										}
										data.append(pv.first).append("=")
										.append(second)
										.append("&");
									}
									// Removes the '&' after the last pair; with a non-null but
									// empty parameter list there is no such character to remove.
									data.deleteCharAt(data.length() - 1);
								}

								postData = data.toString();

							} else {
								StringBuilder sburl = new StringBuilder();
								sburl.append(url.url);
								if (url.params != null) {
									// For GET, the parameters go into the query string, and the
									// trailing '&' is removed the same way.
									sburl.append("?");
									for (Pair<String, String> pv : url.params) {
										String second = pv.second;
										if (pv.second.startsWith("ref_page=") && prePage != null) {
											second = getParamFromHtml(prePage, pv.second.substring(9));
										}
										sburl.append(pv.first).append("=")
										.append(second)
										.append("&");
									}
									sburl.deleteCharAt(sburl.length() - 1);
								}

								fullUrl = sburl.toString();
							}

							// The check is case-insensitive and only tests the "http" prefix, so
							// https URLs also pass; others get URL_ERROR and are never loaded.
							String u = fullUrl.toLowerCase();
							if ( !u.startsWith("http")) {
								pageRsp.setURL(fullUrl);
								pageRsp.setErrorCode(ErrorCodeDef.URL_ERROR);
								continue; /** 不再下载非http协议 */
							}

							String[] heads = null;
							// Each header pair becomes a "name:value" string with no space after
							// the colon.
							if(url.headers != null && url.headers.size() > 0){
								heads = new String[url.headers.size()];
								for(int idx = 0; idx < heads.length; idx++){
									heads[idx] = url.headers.get(idx).first + ":" + url.headers.get(idx).second;
								}

							};

							// Monotonic milliseconds from nanoTime, used only to turn
							// CalcDataInImage's time into firstImageTime; it is kept apart from
							// the wall-clock navigateStartAbsoluteTime.
							final long beforeStartTime = System.nanoTime() / 1000000L;
							browserStatus.navigateStartAbsoluteTime = System.currentTimeMillis() ;
							long preTime = System.currentTimeMillis();

							browser.navigate(fullUrl, postData, heads);
							boolean isTimeout = false;
							int timeCount = 0;
							// First deadline: the task timeout plus 10 seconds from just before
							// navigate. It is replaced once the top-level navigation completes.
							long timePointOut = preTime + (taskTimeoutSeconds + 10) * 1000 ;  /** 超时时间 */
							boolean isNavigateComplete = false;
							while (true) {
								display.readAndDispatch();

								/** 如果最外层页面下载完成,最外层设置为10秒后的绝对时间超时 */
								if (!isNavigateComplete && browser.isNavigateComplete() ) {
									// After the top-level navigation completes, the deadline
									// becomes 10 seconds from that moment, even if that is later
									// than the original limit. This lets sub-resources finish and
									// ends the wait sooner when the page is fast.
									timePointOut = System.currentTimeMillis() + 10 * 1000 ;  /** 超时时间 */
									isNavigateComplete = true;
								}

								// The step ends only at this deadline, not when loading finishes,
								// so every step takes at least 10 seconds after its navigation
								// completes.
								if ( timePointOut < System.currentTimeMillis()) {
									if (!isNavigateComplete) isTimeout = true;

									// TIME_OUT only when navigation never completed and no
									// DocumentComplete event arrived; a page that completed is OK
									// here even if resources are still loading.
									if (isTimeout && browserStatus.documentCompeleteTime <= 0) {
										pageRsp.setErrorCode(ErrorCodeDef.TIME_OUT);
									} else {
										pageRsp.setErrorCode(ErrorCodeDef.OK);
									}

									// Runs before the end time and the download records are read,
									// so anything it delivers through the listener is included.
									browser.startFireStatusCallBackInfos();
									browserStatus.firstImageTime = cdii.getImageFullDataTime() - beforeStartTime;
									browserStatus.lTime = browser.getNavigateEndTime();
									/** 只是获得最后一个下载完成的链接 */
									long realEndTime = 0;
									UrlDownloadInfo realUrl = null;
									for (int idx = 0; idx < sortedurlDownloadInfos.size(); idx ++) {
										UrlDownloadInfo d = sortedurlDownloadInfos.get(idx);
										if (d.endTime > realEndTime) {
											realEndTime = d.endTime;
											realUrl = d;
										}
									}

									// These two times come from the browser and are the base for
									// pageOpenTime, and lTime is validated against beforeStartTime
									// in fillData.
									browserStatus.beforeStartTime = browser.getBeforeStartTime();
									browserStatus.afterStartTime = browser.getAfterStartTime();
									// 截屏并压缩

									if (!"0".equals(testTask.getCutScreenOption())) {
										// Copies the memory DC one pixel at a time into an RGB
										// image: one GetPixel call per pixel, so 800x600 means
										// 480,000 calls.
										BufferedImage img = new BufferedImage(browserWidth, browserHeight, BufferedImage.TYPE_INT_RGB);

										for (int x = 0; x < browserWidth; x++) {
											for (int y = 0; y < browserHeight; y++) {
												int p = OS.GetPixel(hdcForBrowserImage, x, y);
												// GetPixel returns a COLORREF with red in the low
												// byte and blue in bits 16-23, while setRGB expects
												// red high. The swap turns 0x00112233 into 0x11 +
												// 0x2200 + 0x330000 = 0x332211.
												p = (p >> 16) + (p & 0xFF00) + ((p & 0xFF) << 16);
												img.setRGB(x, y, p);
											}
										}
										byte[] ds = ImageUtil.compressImage(img, 80);
										browserStatus.imageData = ds;

										// In debug mode each compressed screenshot is also written
										// to the C: drive root, named by the current millisecond
										// time.
										if (isDebug) {
											FileOutputStream out = new FileOutputStream("c:/" + System.currentTimeMillis() + ".jpg");
											out.write(ds);
											out.close();
										}
									}
									if (logger.isDebugEnabled())
										logger.debug("browserstatus: " + LogUtil.toString(browserStatus));
									// The body HTML is read while the page is still loaded, before
									// about:blank replaces it; it is used for the check text, for
									// fillData and as the next step's prePage.
									String bodyHtml = browser.getBodyHtml();
									// The step's check text is only tested when the step has not
									// already failed, and a failed check in either inclusive or
									// exclusive mode gives TRUE_TXT_ERROR.
									if (pageRsp.getErrorCode().equals(ErrorCodeDef.OK)) {
										if (!checkTxt(bodyHtml, url.isInclusive, url.isCheckTxtReg, url.checkTxt)) {
											pageRsp.setErrorCode(ErrorCodeDef.TRUE_TXT_ERROR);
										}
									}

									/** 存起放到所有页面下载完成后再处理 */
									taskTmpInfos.add(new TransactionTaskTmpInfo(fullUrl, pageRsp, browserStatus, sortedurlDownloadInfos, realDownloadUrls, bodyHtml));
									prePage = bodyHtml;

									// 页面间间隔3秒，避免页面加载不全
									browser.navigate("about:blank");
									// Loads a blank page and then waits 3 seconds, pumping events
									// every 500 ms so the browser can process the navigation
									// before the next step stops it.
									long beforeSleep = System.currentTimeMillis();
									while(true){
										display.readAndDispatch();
										if(System.currentTimeMillis() - beforeSleep < 3000){
											Thread.sleep(500);
											continue;
										} else {
											break;
										}
									}
									// Leaves the wait loop for this step; the outer for-loop moves
									// on to the next script step.
									break;
								}

								try {
									timeCount ++;
									// Draws a snapshot at counts 14, 28, 30, 42, 56, 60 and so on
									// while under 300, then only every 30th count (300, 330...).
									// The other iterations sleep 15 ms, so snapshot density is
									// highest early in the load.
									if (( timeCount < 300 && timeCount % 14 == 0)|| timeCount % 30 == 0) {		// 前300次每14次截图一次，之后每30次截图一次
										// drawPage renders into the memory DC and the analyser
										// samples the same DC right away; the screenshot above
										// later reads the last image left there.
										browser.drawPage(hdcForBrowserImage, browserWidth, browserHeight);
										cdii.addImageSnapShot(hdcForBrowserImage, browserWidth, browserHeight);
									} else {
										Thread.sleep(15);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}

						// Reports are filled only after every step has loaded, because fillData's
						// re-download and DNS lookups would otherwise delay the next navigation.
						for (TransactionTaskTmpInfo info : taskTmpInfos) {
							/** 设置测试要求的地址 */
							testTask.setURL(info.fullUrl);
							// fillData copies reqTask.getURL() into the report, so the task's URL
							// is set to each step's URL just before the call.
							fillData(testTask, info.pageRsp, info.status, info.sortedurlDownloadInfos, info.realDownloadUrls, info.html, true);
						}
						// Goes straight back to waiting; the finally block still clears task and
						// releases runTask.
						continue taskLoop;
					}

					// Single-page measurement: reset, optional cache-warming preload, one timed
					// navigation, then fillData with re-download.
					if ( task instanceof PageTestTask ) {
						PageTestTask testTask = (PageTestTask) task;

						// Created before any navigation, but only the timed load's loop adds
						// snapshots to it.
						final CalcDataInImage cdii = new CalcDataInImage();

						// The session is cleared and all shared records are emptied before
						// patterns are loaded; clear() also drops the previous task's patterns.
						browser.clearInnerState();
						browser.clearSession() ;
						// 防止上一次没下载完毕只要有回应就算成功
						sortedurlDownloadInfos.clear() ;

						// 第一次就置为空
						browserStatus.clear();
						urlDownloadInfos.clear();
						realDownloadUrls.clear() ;

						/** 是否有被防圈的url */
						if (testTask.getExcludeUrlList() != null
								&& !testTask.getExcludeUrlList().isEmpty()) {
							String[] noturls = testTask.getExcludeUrlList().split("\n");
							for (String noturl : noturls) {
								noturl = noturl.trim();
								if (noturl.isEmpty()) continue;
								browserStatus.patternOfExcludeUrls.add(Pattern.compile(noturl));
							}
						}

						if(testTask.getIncludeUrlList() != null
								&& !testTask.getIncludeUrlList().isEmpty()){
							String[] inurls = testTask.getIncludeUrlList().split("\n");
							for(String inurl : inurls){
								inurl = inurl.trim();
								if(inurl.isEmpty()) continue;
								browserStatus.patternOfIncludeUrls.add(Pattern.compile(inurl));
							}
						}

						// 使用缓存时先预加载一次页面
						if("1".equals(testTask.getClearCache())){
							// A clear-cache value of "1" means the page is loaded once with
							// caching on so the timed load can be served from the cache; any other
							// value turns caching off and skips the preload.
							browser.setCache(true);
							browser.navigate(testTask.getURL());
							boolean isTimeout = false;
							// The preload uses the same deadline rules as a timed load, but only
							// sleeps 100 ms between checks and takes no snapshots.
							long timePointOut = System.currentTimeMillis() + (taskTimeoutSeconds+10) * 1000 ;  /** 超时时间 */
							boolean isNavigateComplete = false;
							while (true) {
								display.readAndDispatch();
								/** 如果最外层页面下载完成,最外层设置为10秒后的绝对时间超时 */
								if (!isNavigateComplete && browser.isNavigateComplete() ) {
									timePointOut = System.currentTimeMillis() + 10 * 1000 ;  /** 超时时间 */
									isNavigateComplete = true;
								}

								if ( timePointOut < System.currentTimeMillis()) {
									if (!isNavigateComplete) isTimeout = true;
									// The preload is always cut off at its deadline. Its timings
									// are cleared here so they cannot leak into the measured load;
									// the task's URL patterns are kept for it.
									browser.stop();
									browser.clearInnerState();
									browser.clearSession();
									sortedurlDownloadInfos.clear();
									browserStatus.clearKeepingPatterns();
									urlDownloadInfos.clear();
									realDownloadUrls.clear();
									break;
								}

								try {
									Thread.sleep(100);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						else
							browser.setCache(false);

						// Taken after the preload, so that wait is never part of the measured
						// times.
						final long beforeStartTime = System.nanoTime() / 1000000L;
						browserStatus.navigateStartAbsoluteTime = System.currentTimeMillis() ;
						long preTime = System.currentTimeMillis();

						// Timed load. The loop below has the same deadline and snapshot schedule
						// as a transaction step, but finishes the report as soon as its deadline
						// passes.
						browser.navigate(testTask.getURL());
						boolean isTimeout = false;
						int timeCount = 0;
						long timePointOut = preTime + (taskTimeoutSeconds+10) * 1000 ;  /** 超时时间 */
						boolean isNavigateComplete = false;
						while (true) {
							display.readAndDispatch();

							/** 如果最外层页面下载完成,最外层设置为10秒后的绝对时间超时 */
							if (!isNavigateComplete && browser.isNavigateComplete() ) {
								timePointOut = System.currentTimeMillis() + 10 * 1000 ;  /** 超时时间 */
								isNavigateComplete = true;
							}

							// The report is filled at the deadline without a post-load wait,
							// because the finally block loads about:blank afterwards.
							if ( timePointOut < System.currentTimeMillis()) {
								if (!isNavigateComplete) isTimeout = true;

								// The report object passed to runTask must be a PageReportData for
								// this task type, or the cast throws and the catch reports
								// DOWNLOAD_ERROR_IE_THREAD.
								PageReportData pageRsp = (PageReportData)resp;

								if (isTimeout && browserStatus.documentCompeleteTime <= 0) {
									pageRsp.setErrorCode(ErrorCodeDef.TIME_OUT);
								} else {
									pageRsp.setErrorCode(ErrorCodeDef.OK);
								}

								// From here on the work matches a transaction step's finishing
								// sequence, except that fillData is called at once with the live
								// shared collections.
								browser.startFireStatusCallBackInfos();
								browserStatus.firstImageTime = cdii.getImageFullDataTime() - beforeStartTime;

								browserStatus.lTime = browser.getNavigateEndTime();

								browserStatus.beforeStartTime = browser.getBeforeStartTime();
								browserStatus.afterStartTime = browser.getAfterStartTime();
								// 截屏并压缩

								if (!"0".equals(testTask.getCutScreenOption())) {
									BufferedImage img = new BufferedImage(browserWidth, browserHeight, BufferedImage.TYPE_INT_RGB);

									for (int x = 0; x < browserWidth; x++) {
										for (int y = 0; y < browserHeight; y++) {
											int p = OS.GetPixel(hdcForBrowserImage, x, y);
											p = (p >> 16) + (p & 0xFF00) + ((p & 0xFF) << 16);
											img.setRGB(x, y, p);
										}
									}
									byte[] ds = ImageUtil.compressImage(img, 80);
									browserStatus.imageData = ds;

									if (isDebug) {
										FileOutputStream out = new FileOutputStream("c:/" + System.currentTimeMillis() + ".jpg");
										out.write(ds);
										out.close();
									}
								}
								if (logger.isDebugEnabled())
									logger.debug("browserstatus: " + LogUtil.toString(browserStatus));
								// The HTML is read from the browser at this moment and is checked
								// against the task's true and false text inside fillData.
								fillData(testTask, pageRsp, browserStatus, sortedurlDownloadInfos, realDownloadUrls, this.browser.getBodyHtml(), true);

								continue taskLoop;
							}

							try {
								timeCount ++;
								// Same snapshot schedule as the transaction loop.
								if (( timeCount < 300 && timeCount % 14 == 0)|| timeCount % 30 == 0) {		// 前300次每14次截图一次，之后每30次截图一次
									isOverWin7();
									browser.drawPage(hdcForBrowserImage, browserWidth, browserHeight);
									cdii.addImageSnapShot(hdcForBrowserImage, browserWidth, browserHeight);
								} else {
									Thread.sleep(15);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// CDN page measurement. Setup, preload and timed load follow the single-page
					// branch, but the report is a CDNPageReportData and the CDN overload of
					// fillData always re-downloads.
					if ( task instanceof CDNPageTestTask ) {
						CDNPageTestTask testTask = (CDNPageTestTask) task;

						final CalcDataInImage cdii = new CalcDataInImage();

						browser.clearInnerState();
						browser.clearSession() ;
						// 防止上一次没下载完毕只要有回应就算成功
						sortedurlDownloadInfos.clear() ;

						// 第一次就置为空
						browserStatus.clear();
						urlDownloadInfos.clear();
						realDownloadUrls.clear() ;

						/** 是否有被防圈的url */
						if (testTask.getExcludeUrlList() != null
								&& !testTask.getExcludeUrlList().isEmpty()) {
							String[] noturls = testTask.getExcludeUrlList().split("\n");
							for (String noturl : noturls) {
								noturl = noturl.trim();
								if (noturl.isEmpty()) continue;
								browserStatus.patternOfExcludeUrls.add(Pattern.compile(noturl));
							}
						}

						if(testTask.getIncludeUrlList() != null
								&& !testTask.getIncludeUrlList().isEmpty()){
							String[] inurls = testTask.getIncludeUrlList().split("\n");
							for(String inurl : inurls){
								inurl = inurl.trim();
								if(inurl.isEmpty()) continue;
								browserStatus.patternOfIncludeUrls.add(Pattern.compile(inurl));
							}
						}

						// 使用缓存时先预加载一次页面
						if("1".equals(testTask.getClearCache())){
							browser.setCache(true);
							browser.navigate(testTask.getURL());
							boolean isTimeout = false;
							long timePointOut = System.currentTimeMillis() + (taskTimeoutSeconds+10) * 1000 ;  /** 超时时间 */
							boolean isNavigateComplete = false;
							while (true) {
								display.readAndDispatch();
								/** 如果最外层页面下载完成,最外层设置为10秒后的绝对时间超时 */
								if (!isNavigateComplete && browser.isNavigateComplete() ) {
									timePointOut = System.currentTimeMillis() + 10 * 1000 ;  /** 超时时间 */
									isNavigateComplete = true;
								}

								if ( timePointOut < System.currentTimeMillis()) {
									if (!isNavigateComplete) isTimeout = true;
									browser.stop();
									browser.clearInnerState();
									browser.clearSession();
									sortedurlDownloadInfos.clear();
									browserStatus.clearKeepingPatterns();
									urlDownloadInfos.clear();
									realDownloadUrls.clear();
									break;
								}

								try {
									Thread.sleep(100);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						else
							browser.setCache(false);

						final long beforeStartTime = System.nanoTime() / 1000000L;
						browserStatus.navigateStartAbsoluteTime = System.currentTimeMillis() ;
						long preTime = System.currentTimeMillis();

						browser.navigate(testTask.getURL());
						boolean isTimeout = false;
						int timeCount = 0;
						long timePointOut = preTime + (taskTimeoutSeconds+10) * 1000 ;  /** 超时时间 */
						boolean isNavigateComplete = false;
						while (true) {
							display.readAndDispatch();

							/** 如果最外层页面下载完成,最外层设置为10秒后的绝对时间超时 */
							if (!isNavigateComplete && browser.isNavigateComplete() ) {
								timePointOut = System.currentTimeMillis() + 10 * 1000 ;  /** 超时时间 */
								isNavigateComplete = true;
							}

							if ( timePointOut < System.currentTimeMillis()) {
								if (!isNavigateComplete) isTimeout = true;

								// The report must be a CDNPageReportData here; any other type
								// fails the cast and is caught below.
								CDNPageReportData pageRsp = (CDNPageReportData)resp;

								if (isTimeout && browserStatus.documentCompeleteTime <= 0) {
									pageRsp.setErrorCode(ErrorCodeDef.TIME_OUT);
								} else {
									pageRsp.setErrorCode(ErrorCodeDef.OK);
								}

								browser.startFireStatusCallBackInfos();
								browserStatus.firstImageTime = cdii.getImageFullDataTime() - beforeStartTime;

								browserStatus.lTime = browser.getNavigateEndTime();

								/** 只是获得最后一个下载完成的链接 */
								long realEndTime = 0;
								UrlDownloadInfo realUrl = null;
								for (int idx = 0; idx < sortedurlDownloadInfos.size(); idx ++) {
									UrlDownloadInfo d = sortedurlDownloadInfos.get(idx);
									if (d.endTime > realEndTime) {
										realEndTime = d.endTime;
										realUrl = d;
									}
								}

								browserStatus.beforeStartTime = browser.getBeforeStartTime();
								browserStatus.afterStartTime = browser.getAfterStartTime();
								// 截屏并压缩

								if (!"0".equals(testTask.getCutScreenOption())) {
									BufferedImage img = new BufferedImage(browserWidth, browserHeight, BufferedImage.TYPE_INT_RGB);

									for (int x = 0; x < browserWidth; x++) {
										for (int y = 0; y < browserHeight; y++) {
											int p = OS.GetPixel(hdcForBrowserImage, x, y);
											p = (p >> 16) + (p & 0xFF00) + ((p & 0xFF) << 16);
											img.setRGB(x, y, p);
										}
									}
									byte[] ds = ImageUtil.compressImage(img, 80);
									browserStatus.imageData = ds;

									if (isDebug) {
										FileOutputStream out = new FileOutputStream("c:/" + System.currentTimeMillis() + ".jpg");
										out.write(ds);
										out.close();
									}
								}
								if (logger.isDebugEnabled())
									logger.debug("browserstatus: " + LogUtil.toString(browserStatus));
								// The CDN overload takes no re-download flag, because it always
								// replays the requests.
								fillData(testTask, pageRsp, browserStatus, sortedurlDownloadInfos, realDownloadUrls, this.browser.getBodyHtml());

								continue taskLoop;
							}

							try {
								timeCount ++;
								if (( timeCount < 300 && timeCount % 14 == 0)|| timeCount % 30 == 0) {		// 前300次每14次截图一次，之后每30次截图一次
									isOverWin7();
									browser.drawPage(hdcForBrowserImage, browserWidth, browserHeight);
									cdii.addImageSnapShot(hdcForBrowserImage, browserWidth, browserHeight);
								} else {
									Thread.sleep(15);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// FLV playback test. It writes a local HTML player page with the task's
					// parameters, loads it, and polls the body until the player writes "END" or
					// the deadline passes.
					if ( task instanceof FlvTestTask) {
						FlvTestTask reqTask = (FlvTestTask) task;
						String tmpFileName = null;

						// The player templates and the generated tmp.html sit in the application
						// directory; each FLV task overwrites the same tmp.html.
						String path = PathFinder.getAppPath(BrowserIEThread.class);
						tmpFileName = path + "/tmp.html";
						String html = null;

						// URLs starting with "http" use the http template; every other scheme,
						// such as rtmp, uses the rtmp template.
						if (reqTask.getURL().startsWith("http"))
							html = FileUtil.readString(path + "/fPlayer-http.html");
						else
							html = FileUtil.readString(path + "/fPlayer-rtmp.html");

						// replaceAll changes every "__path" placeholder in the template into a
						// file URL prefix built from the application directory.
						html = html.replaceAll("__path", "file:/" + path);

						// Only the first "__url" placeholder is replaced. It gets a query string
						// in the form url=<task
						// url>&timeout=...&startposition=...&lastingtime=...&buffertime=...&sampleinterval=...,
						// with each value taken from the task.
						html = html.replace("__url", "url=" + reqTask.getURL() + "&" +
								"timeout=" + reqTask.getOverTime() + "&" +
								"startposition=" + reqTask.getStartOffset() + "&" +
								"lastingtime=" + reqTask.getMeasurementTime() + "&" +
								"buffertime=" + reqTask.getBufferTime() + "&" +
								"sampleinterval=" + reqTask.getInterval());

						// getBytes() uses the platform default charset, so the page is written in
						// that encoding.
						OutputStream fout = new FileOutputStream(tmpFileName);
						fout.write(html.getBytes());
						fout.close();

						// Taken before the reset and file steps that follow, so the deadline is
						// measured from here rather than from navigate.
						final long preTime = System.currentTimeMillis();
						browser.clearInnerState();
						browser.clearSession() ;
						// 防止上一次没下载完毕只要有回应就算成功
						sortedurlDownloadInfos.clear() ;

						// 第一次就置为空
						browserStatus.clear();
						urlDownloadInfos.clear();
						realDownloadUrls.clear() ;

						// Here any value other than "0" turns caching off, and "0" turns it on.
						if (!"0".equals(reqTask.getClearCache()))
							browser.setCache(false);
						else
							browser.setCache(true);

						final long beforeStartTime = System.nanoTime() / 1000000L;
						browserStatus.navigateStartAbsoluteTime = System.currentTimeMillis() ;

						browser.navigate(tmpFileName);
						boolean isTimeout = false;
						long timePointOut = preTime + (taskTimeoutSeconds + 10) * 1000 ;  /** 超时时间 */
						int count = 0;
						while (true) {
							display.readAndDispatch();
							try {
								count ++;
								// The body is read once every 100 iterations (at 99, 199, ...),
								// with a 30 ms sleep in the others, so the page is checked about
								// every 3 seconds.
								if ( count % 100 == 99) {
									String html1 = this.browser.getBodyHtml();
									// indexOf > 0 means the marker must appear after the start of
									// the body; an "END" at position 0 does not count.
									if (html1 != null && html1.indexOf("END") > 0) {
										break;
									}
								} else {
									Thread.sleep(30);
								}

								// Only a timeout ends the loop without the marker; exceptions
								// inside are printed and polling continues.
								if ( timePointOut < System.currentTimeMillis()) {
									isTimeout = true;
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// The report must be an FlvReportData for this task type.
						FlvReportData flvRsp = (FlvReportData)resp;
						if (isTimeout) flvRsp.setErrorCode(ErrorCodeDef.TIME_OUT);
						else flvRsp.setErrorCode(ErrorCodeDef.OK);

						// No snapshots are taken for FLV tasks, so first-screen time is set to 0
						// directly.
						browserStatus.firstImageTime = 0;
						browserStatus.lTime = browser.getNavigateEndTime();

						browserStatus.beforeStartTime = browser.getBeforeStartTime();
						browserStatus.afterStartTime = browser.getAfterStartTime();
						if (logger.isDebugEnabled())
							logger.debug("browserstatus: " + LogUtil.toString(browserStatus));
						String bodyHtml = browser.getBodyHtml();
						// After this branch the try ends with no continue, and the finally block
						// still clears task and resp.
						fillData(reqTask, flvRsp, browserStatus, sortedurlDownloadInfos, realDownloadUrls, bodyHtml);
					}
				} catch (SWTException swte) {
					// Any SWT failure ends the whole process, because the display and browser
					// cannot be used again on this thread.
					logger.error("", swte);
					System.exit(-1);
				} catch (Exception e) {
					// Other failures are written into the report when it is a ReportDataBase, and
					// the loop then goes on to the next task.
					logger.error("", e);
					if (resp instanceof ReportDataBase) {
						((ReportDataBase)resp).setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_IE_THREAD);
						((ReportDataBase)resp).setErrorDescription(LogUtil.getErrorMessage(e));
					}
				} finally {
					// resp and task are cleared on every path out of a task, and clearing task is
					// what ends runTask's wait; the browser is then stopped and blanked so the
					// next task starts from an empty page.
					resp = null;
					task = null;
					browser.stop();
					browser.navigate("about:blank");
				}
			}
		} catch (Exception e) {
			// Reached only when setup fails or a failure escapes the task loop; the thread ends
			// and isRunning turns false.
			logger.error("", e);
			isRunning = false;
		}
	}



	/**
	 * 释放
	 */
	public void dispose() throws Exception {
		// Frees the GDI handles made in run, then the shell (the browser's parent) and the
		// browser. It should run on the UI thread, since SWT disposal is tied to the display's
		// thread.
		OS.DeleteDC(orgHdcForShell);
		OS.DeleteDC(hdcForBrowserImage);
		OS.DeleteDC(browserHdc);
		OS.DeleteObject(bmpForBrowserImage);
		browser.getParent().dispose();
		browser.dispose();
	}

	/**
	 * 当前ie线程是否在运行
	 */
	public boolean isRunning() {
		// Not volatile, so another thread may briefly see an old value.
		return this.isRunning;
	}

	/**
	 * 执行任务并等待完成
	 */
	public synchronized boolean runTask(Object task, Object resp, long timeoutSecond) {
		// Synchronized, so concurrent callers queue up and the UI thread only ever sees one task
		// at a time. The method returns false without waiting when the UI thread is not running.
		if (!this.isRunning) return false;
		// resp and the timeout are written before task, because the UI thread starts work as soon
		// as it sees task as non-null.
		this.resp = resp;
		this.taskTimeoutSeconds = timeoutSecond;
		this.task = task;
		try {
			// Polls every 100 ms until the UI thread's finally block sets task to null; there is
			// no timeout here, so this wait lasts as long as the task.
			while (this.task != null) {
				Thread.sleep(100);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns true whenever the task was handed over; success or failure is found in the
		// report's error code.
		return true;
	}


	/**
	 * 使用base64编码
	 * @param data 待编码的数据
	 * @return base64编码后的字符串
	 */
	private String base64(byte[] data) {
		// Standard base64 without line breaks, used for the screenshot.
		return Base64.encodeBase64String(data);
	}

	/**
	 * 判断当前下载错误
	 * @param info 待判断
	 * @return 错误类型
	 */
	private String checkError(UrlDownloadInfo info) {
		// A record that ended without ever sending a request counts as OK. Otherwise the first
		// stage that began but never finished gives the error: DNS, then connect, then send. A
		// missing first byte counts as NETWORK_ERROR, and a missing end as TIME_OUT.
		if (info.endTime > 0 && info.sendingTime <= 0) return ErrorCodeDef.OK;

		// For example, dnsingTime 100 with dnsedTime 0 gives DNS_ERROR even when later stages have
		// times.
		if (info.dnsingTime > 0 && info.dnsedTime <= 0) return ErrorCodeDef.DNS_ERROR;
		if (info.connectingTime > 0 && info.connectedTime <= 0) return ErrorCodeDef.CONN_TIMEOUT;
		if (info.sendingTime > 0 && info.sentTime <= 0) return ErrorCodeDef.NETWORK_ERROR;
		// Reached when every earlier stage that started also finished, but no response byte was
		// ever recorded.
		if (info.firstByteTime <= 0 ) return ErrorCodeDef.NETWORK_ERROR;

		if (info.disconnectingTime > 0 && info.disconnectedTime <= 0) return ErrorCodeDef.CLIENT_ERROR;

		if (info.endTime <= 0 ) return ErrorCodeDef.TIME_OUT;

		return ErrorCodeDef.OK;
	}

	/**
	 * 填充结果
	 * @param reqTask 原测试的任务
	 * @param resp 结果
	 * @param status 附加浏览器信息
	 * @param urlDownloadInfos URL下载信息列表
	 * @param realDownloadUrls 真正的下载历史
	 */
	private boolean fillData(PageTestTask reqTask, PageReportData resp, BrowserStatus status, List<UrlDownloadInfo> urlDownloadInfos, final List<String> realDownloadUrls, String html, boolean needReDownload) {
		/** 收集错误 */
		if (status.beforeStartTime == 0 || status.lTime <= status.beforeStartTime) {
			// fillData first rejects a run whose browser times are unusable, with lTime not after
			// beforeStartTime. It then lines up the URLs with the records, removes duplicates, can
			// replay the requests, and writes the main record's times and one PageItem per
			// resource. A false return means the report only carries CLIENT_ERROR.
			resp.setErrorCode(ErrorCodeDef.CLIENT_ERROR);
			String error = "beforeStartTime:" + status.beforeStartTime
					+ ", lTime: " + status.lTime;

			resp.setErrorDescription(error);
			logger.error(error);

			return false;
		}

		// With no records or no started URLs there is no main document to report, so the method
		// stops here with CLIENT_ERROR.
		if (urlDownloadInfos.size() <= 0 || realDownloadUrls.size() <= 0) {
			resp.setErrorCode(ErrorCodeDef.CLIENT_ERROR);
			String error = "urlDownloadInfos.size(): " + urlDownloadInfos.size()
					+ ", realDownloadUrls.size(): " + realDownloadUrls.size();

			resp.setErrorDescription(error);
			logger.error(error);

			return false;
		}

		// When the counts differ, the longer list is cut from its end until both match. Pairing
		// stays by index, so records are assumed to drift only at the tail.
		if (urlDownloadInfos.size() != realDownloadUrls.size()) {
			String error = "urlDownloadInfos.size(): " + urlDownloadInfos.size()
					+ ", realDownloadUrls.size(): " + realDownloadUrls.size();

			logger.warn("urlDownloadInfos.size() not equal  realDownloadUrls.size(), maybe error. " + error);

			// For example, 7 records and 5 URLs remove the last 2 records.
			if (urlDownloadInfos.size() > realDownloadUrls.size()) {
				int extra = urlDownloadInfos.size() - realDownloadUrls.size();
				for (int idx = 0; idx < extra; idx ++) {
					urlDownloadInfos.remove( urlDownloadInfos.size() - 1 );
				}
			} else {
				int extra = realDownloadUrls.size() - urlDownloadInfos.size();
				for (int idx = 0; idx < extra; idx ++) {
					realDownloadUrls.remove( realDownloadUrls.size() - 1 );
				}
			}
		}

		/** 将url与session对应起来 */
		{
			// Maps each URL to the highest index at which it has a response head. The scan runs
			// from the end, so the first hit found is the last such download.
			HashMap<String, Integer> existCorrectUrls = new HashMap<String, Integer>();

			// 有重定向的情况下 可能重定向之后的地址没之前的下载下来
			// 有弹窗的情况下 可能会有相同链接 但可能只有一次真正下载了
			for (int idx = realDownloadUrls.size() -1; idx >= 0; idx --) {
				String url = realDownloadUrls.get(idx);
				UrlDownloadInfo urlInfo = urlDownloadInfos.get(idx);

				// Only records with a firstRespHead count as real downloads for a URL.
				if (!existCorrectUrls.containsKey(url) && urlInfo.firstRespHead != null) {
					existCorrectUrls.put(url, idx);
				}
			}

			// Removal rules: a URL with a real download keeps only that index, and a URL with none
			// keeps only its last occurrence. For [A, B, A, C] where only index 0 has a head,
			// index 2 is removed, giving [A, B, C].
			Set<String> existUrls = new HashSet<String>();
			List<Integer> dulPoss = new ArrayList<Integer>();
			// 删除多余的相同链接
			for (int idx = realDownloadUrls.size() -1; idx >= 0; idx --) {
				String url = realDownloadUrls.get(idx);
				if (existCorrectUrls.containsKey(url)) {
					// Integer != int unboxes the map value, so this compares index numbers rather
					// than object identity.
					if (existCorrectUrls.get(url) != idx) {
						dulPoss.add(idx);
					}

					continue;
				}

				// Without a real download, the first occurrence met while scanning from the end,
				// which is the last one in the list, is kept; earlier copies are removed.
				if (existUrls.contains(url)) {
					dulPoss.add(idx);
					continue;
				}

				existUrls.add(url);
			}

			// The indexes were collected from high to low, so removing them in that order never
			// shifts an index still waiting to be removed. The same index is removed from both
			// lists to keep them paired.
			for (int idx2 = 0; idx2 < dulPoss.size(); idx2 ++) {
				int pos = dulPoss.get(idx2);
				urlDownloadInfos.remove(pos);
				realDownloadUrls.remove(pos);
			}

			// Replays every remaining request outside the browser so that byte counts and response
			// heads come from real responses.
			if (needReDownload) {
				/** 开启多线程重新下载各个链接 */
				final Map<String, String> userDefineHttpHeaders = _genHttpHeaderMap(reqTask.getCustomHttpHeader(), reqTask.getCustomUserAgent());

				// A work queue copied from the records. The records themselves are changed in
				// place by the workers, so the results appear in urlDownloadInfos.
				final List<UrlDownloadInfo> needDealInfos = new LinkedList<UrlDownloadInfo>(urlDownloadInfos);
				// Five threads work through the queue in parallel, and each replays one record at
				// a time.
				int threadCount = 5;
				Thread[] runningThread = new Thread[threadCount];
				for (int idx = 0; idx < threadCount; idx ++) {
					runningThread[idx] = new Thread(new Runnable() {
						public void run() {
							while (true) {
								UrlDownloadInfo info = null;
								int pos = 0;
								synchronized (needDealInfos) {
									if (needDealInfos.isEmpty()) {
										break;
									}

									// Worked out under the lock before removing the head, this
									// gives the head's index in the full list. For 4 records with
									// 3 still queued, pos is 1, which picks the matching URL from
									// realDownloadUrls.
									pos = urlDownloadInfos.size() - needDealInfos.size();
									info = needDealInfos.get(0);
									needDealInfos.remove(0);
								}

								// Each stored request header is rewritten with the task's custom
								// headers and user agent before replay, and the rewritten text
								// replaces the stored one.
								for (int idx = 0; idx < info.reqHead.size(); idx ++) {
									info.reqHead.set(idx, _modifyHttpHeader(info.reqHead.get(idx), userDefineHttpHeaders));
								}

								// Resets the counters so that values the browser callbacks may
								// have left are not mixed with replay results.
								info.networkbytes = 0;
								info.datalen = -1;
								String firstRespHead = null;
								String lastRespHead = null;
								for (String req : info.reqHead) {
									// Any request that returns null is skipped, so the record
									// keeps whatever fields that replay would have set.
									HttpProtocolUtil.HttpResponseInfo realResp = HttpProtocolUtil.getResponse(req, realDownloadUrls.get(pos), 5);
									if (realResp == null) continue;

									if (firstRespHead == null) {
										firstRespHead = realResp.head;
									} else {
										lastRespHead = realResp.head;
									}

									info.networkbytes += realResp.length;
									// datalen is taken from the first response that arrives;
									// networkbytes adds every response, redirects included.
									if (info.datalen < 0) {
										info.datalen = realResp.datalen;
									}

								}

								// The browser's heads are replaced only when the replay produced
								// one, so a failed replay keeps the callback data.
								if (firstRespHead != null) info.firstRespHead = firstRespHead;
								if (lastRespHead != null) info.lastRespHead = lastRespHead;
							}
						}
					});

					runningThread[idx].start();
				}

				// The main thread polls every 500 ms until no worker is alive; an interrupt stops
				// the wait early while workers keep running.
				while (true) {
					try {
						Thread.sleep(500);
						boolean isEnd = true;
						for (int idx = 0; idx < threadCount; idx ++) {
							if (runningThread[idx].isAlive()) {
								isEnd = false;
								break;
							}
						}

						if (isEnd) break;
					} catch (Exception e) {
						break;
					}
				}
			}
		}

		// Index 0 is the first record left, taken as the main document; every report-level network
		// time below comes from it.
		UrlDownloadInfo info = urlDownloadInfos.get(0);
		// checkError only replaces an OK result, so a timeout or failed check text set by the
		// caller is kept.
		if (ErrorCodeDef.OK.equals(resp.getErrorCode())) {
			resp.setErrorCode(checkError(info)) ;
		}

		// Time from the main document's last byte, or its end when no byte time exists, until the
		// browser's end time. For example, lTime 5000 and lastByteTime 1200 give "3.8".
		if ( status.lTime > info.endTime ) {
			if (info.lastByteTime > 0) resp.setAdditionalDataTime((status.lTime - info.lastByteTime) / 1000F + "");
			else resp.setAdditionalDataTime((status.lTime - info.endTime) / 1000F + "") ;
		} else resp.setAdditionalDataTime("0") ;

		// Time from the main document's first byte until the browser's end; "0" when no byte
		// arrived.
		if ( status.lTime > info.firstByteTime && info.firstByteTime > 0 ) resp.setOtherBytesTime ((status.lTime - info.firstByteTime) / 1000F + "") ;
		else resp.setOtherBytesTime ("0") ;

		// Wall-clock load time until DocumentComplete; for example, 2345 ms gives "2.345", and a
		// page with no such event gives "0".
		if ( status.documentCompeleteTime > status.navigateStartAbsoluteTime ) resp.setTotalDownLoadTime ((status.documentCompeleteTime - status.navigateStartAbsoluteTime) / 1000F + "") ;
		else resp.setTotalDownLoadTime ("0") ;

		/** 统计所有的流量 */
		long totalDownloadBytes = 0;
		long totalDownloadDataBytes = 0;
		// Sums over every remaining record. When fillData skipped the re-download, networkbytes
		// and datalen keep whatever the browser side left.
		for (UrlDownloadInfo oneinfo : urlDownloadInfos) {
			totalDownloadBytes += oneinfo.networkbytes;
			totalDownloadDataBytes += oneinfo.datalen;
		}

		resp.setNetwordBytes(totalDownloadBytes + "");
		resp.setContentBytes(totalDownloadDataBytes + "");
		// Counts resources other than the main document, so 12 records report 11.
		resp.setPageObjectNum(urlDownloadInfos.size() - 1 + "") ;   /// 下载过的网页
		resp.setProtocolType("http");
		// Measured from the start of the second record, the first resource after the main
		// document, until the browser's end time.
		if (urlDownloadInfos.size() > 1)
			resp.setContextDownLoadTime((status.lTime - urlDownloadInfos.get(1).startTime) / 1000F + "");
		else
			resp.setContextDownLoadTime ("0") ;

		if ( status.firstImageTime > 0 ) resp.setFirstScreenTime (status.firstImageTime / 1000F + "") ;
		else resp.setFirstScreenTime ("0") ;

		// Reported without a guard, so it can be negative when afterStartTime is earlier than
		// beforeStartTime.
		resp.setPageOpenTime (( status.afterStartTime - status.beforeStartTime ) / 1000F + "") ;
		if (status.imageData != null)
			resp.setScreenPicture(base64(status.imageData));
		if ( info.disconnectedTime > info.disconnectingTime )
			resp.setCloseConnectionTime((info.disconnectedTime - info.disconnectingTime) / 1000F + "") ;
		else resp.setCloseConnectionTime("0") ;

		if ( info.connectedTime > info.connectingTime )
			resp.setConnectionTime ((info.connectedTime - info.connectingTime) / 1000F + "") ;
		else resp.setConnectionTime("0") ;

		if ( info.dnsedTime > info.dnsingTime ) resp.setDNSTime ((info.dnsedTime - info.dnsingTime) / 1000F + "") ;
		else resp.setDNSTime ("0") ;

		// Each difference below is reported only when the later time is greater; any missing or
		// out-of-order stage becomes "0".
		if ( info.firstByteTime > info.startTime ) resp.setFirstByteTime ((info.firstByteTime - info.startTime) / 1000F + "") ;
		else resp.setFirstByteTime ("0") ;

		// Prefers the last byte as the finish time and falls back to the handle-closing time, so
		// for example start 100, last byte 900 and end 1000 give "0.8".
		if ( info.endTime > info.startTime) {
			if (info.lastByteTime > info.startTime) resp.setMainURLTime ((info.lastByteTime - info.startTime) / 1000F + "") ;
			else resp.setMainURLTime ((info.endTime - info.startTime) / 1000F + "") ;
		} else resp.setMainURLTime("0") ;

		if ( info.sentTime > info.sendingTime ) resp.setRequestTime ((info.sentTime - info.sendingTime) / 1000F + "") ;
		else resp.setRequestTime ("0") ;

		resp.setSSLTime ("0");
		resp.setStartTime ("" + (status.navigateStartAbsoluteTime)) ;
		// This value replaces the summed content bytes set above, so the report carries the
		// Content-Length of the main response head.
		resp.setContentBytes(HttpHeadUtil.getContentLength(info.firstRespHead) + "") ;
		resp.setFileSize (info.datalen + "") ;
		resp.setHttpCode(HttpHeadUtil.getStatusCode(info.firstRespHead) + "") ;
		resp.setHttpHeader (info.firstRespHead) ;
		resp.setRedirectNum(info.redirectCount + "") ;

		if (info.redirectTime > info.startTime)
			resp.setRedirectTime(( info.redirectTime - info.startTime ) / 1000F + "") ;
		else
			resp.setRedirectTime("0") ;

		if (info.reqHead.size() > 0)
			resp.setHttpRequestHeader(info.reqHead.get(0));
		// For transaction steps this is the step URL that the caller set on the task just before
		// the call.
		resp.setURL(reqTask.getURL());

		resp.setFileType(HttpHeadUtil.getContentType(info.firstRespHead));

		List<PageItem> items = new ArrayList<PageItem>();
		// Builds one PageItem per remaining record, the main document included, using the same
		// difference-or-"0" rules as the report level.
		for(int idx = 0; idx < urlDownloadInfos.size(); idx ++) {
			info = urlDownloadInfos.get(idx);
			PageItem item = new PageItem();
			item.setErrorCode(checkError(info)) ;

			if ( info.disconnectedTime > info.disconnectingTime )
				item.setCloseConnectionTime((info.disconnectedTime - info.disconnectingTime) / 1000F + "") ;
			else item.setCloseConnectionTime("0") ;

			if ( info.connectedTime > info.connectingTime )
				item.setConnectionTime ((info.connectedTime - info.connectingTime) / 1000F + "") ;
			else item.setConnectionTime("0") ;

			if ( info.dnsedTime > info.dnsingTime ) item.setDNSTime ((info.dnsedTime - info.dnsingTime) / 1000F + "") ;
			else item.setDNSTime ("0") ;

			if ( info.firstByteTime > info.startTime ) item.setFirstByteTime ((info.firstByteTime - info.startTime) / 1000F + "") ;
			else item.setFirstByteTime ("0") ;

			if ( info.sentTime > info.sendingTime ) item.setRequestTime ((info.sentTime - info.sendingTime) / 1000F + "") ;
			else item.setRequestTime ("0") ;

			// Bytes after the first one: from first byte to last byte, or to the record's end when
			// there is no later byte time.
			if ( info.endTime > info.firstByteTime && info.firstByteTime > 0 ) {
				if (info.lastByteTime > info.startTime) item.setOtherBytesTime( (info.lastByteTime - info.firstByteTime) / 1000F + "" ) ;
				else item.setOtherBytesTime ((info.endTime - info.firstByteTime) / 1000F + "") ;
			} else item.setOtherBytesTime ("0") ;

			// Moves the record start onto wall-clock time by offsetting it from the browser's
			// start; for example, start 5200, browser start 5000 and navigation at 1,000,000 give
			// 1,000,200.
			if ( info.startTime > status.beforeStartTime ) item.setStarttime (info.startTime - status.beforeStartTime + status.navigateStartAbsoluteTime + "") ;
			else item.setStarttime ("0") ;

			if ( info.endTime > info.startTime ) {
				if (info.lastByteTime > info.startTime) item.setTotalDownLoadTime( (info.lastByteTime - info.startTime) / 1000F + "" ) ;
				else item.setTotalDownLoadTime ((info.endTime - info.startTime) / 1000F + "") ;
			} else item.setTotalDownLoadTime ("0") ;

			item.setSSLTime ("0");
			item.setContentBytes(HttpHeadUtil.getContentLength(info.firstRespHead) + "");
			item.setFileSize (info.datalen + "") ;
			item.setHttpCode(HttpHeadUtil.getStatusCode(info.firstRespHead) + "") ;
			item.setHttpHeader (info.firstRespHead) ;
			item.setRedirectNum(info.redirectCount + "") ;

			if (info.redirectTime > info.startTime)
				item.setRedirectTime(( info.redirectTime - info.startTime ) / 1000F + "") ;
			else
				item.setRedirectTime("0") ;

			// 处理一下request header
			if (info.reqHead.size() > 0) item.setHttpRequestHeader(info.reqHead.get(0));
			item.setURL(realDownloadUrls.get(idx));
			item.setFileType(HttpHeadUtil.getContentType(info.firstRespHead));
			item.setNetwordBytes(info.networkbytes + "");

			// A URL that cannot be parsed marks the whole report URL_ERROR but still adds the
			// item, without a POP IP.
			URL url = null;
			try {
				url = new URL(item.getURL());
			} catch (Exception e) {
				// This can change an OK result after checkError, and the text checks below then
				// run only if the code is still OK.
				resp.setErrorCode(ErrorCodeDef.URL_ERROR);
			}
			if (url != null) {
				String host = url.getHost();
				item.setPOPIP(DnsServers.getIp(host));
			}

			items.add(item);
		}

		resp.setItems(items);

		// The true-text check is a plain substring match on the HTML passed in, and it runs only
		// while the report is still OK.
		String trueTxt = reqTask.getTrueTXT();
		if (resp.getErrorCode().equals(ErrorCodeDef.OK)) {
			if (trueTxt != null && !trueTxt.isEmpty()) {
				if (html.indexOf(trueTxt) < 0) {
					resp.setErrorCode(ErrorCodeDef.TRUE_TXT_ERROR);
				}
			}
		}
		// Runs after the true-text check, so a page that fails both reports TRUE_TXT_ERROR.
		String falseTxt = reqTask.getFalseTXT();
		if (resp.getErrorCode().equals(ErrorCodeDef.OK)) {
			if (falseTxt != null && !falseTxt.isEmpty()) {
				if (html.indexOf(falseTxt) >= 0) {
					resp.setErrorCode(ErrorCodeDef.FALSE_TXT_ERROR);
				}
			}
		}

		return true;
	}

	/**
	 * 填充结果
	 * @param reqTask 原测试的任务
	 * @param resp 结果
	 * @param status 附加浏览器信息
	 * @param urlDownloadInfos URL下载信息列表
	 * @param realDownloadUrls 真正的下载历史
	 */
	private boolean fillData(CDNPageTestTask reqTask, CDNPageReportData resp, BrowserStatus status, List<UrlDownloadInfo> urlDownloadInfos, final List<String> realDownloadUrls, String html) {
		/** 收集错误 */
		if (status.beforeStartTime == 0 || status.lTime <= status.beforeStartTime) {
			// The CDN overload repeats the page version step by step against a CDNPageReportData,
			// except that it has no re-download flag and always replays every request.
			resp.setErrorCode(ErrorCodeDef.CLIENT_ERROR);
			String error = "beforeStartTime:" + status.beforeStartTime
					+ ", lTime: " + status.lTime;

			resp.setErrorDescription(error);
			logger.error(error);

			return false;
		}

		if (urlDownloadInfos.size() <= 0 || realDownloadUrls.size() <= 0) {
			resp.setErrorCode(ErrorCodeDef.CLIENT_ERROR);
			String error = "urlDownloadInfos.size(): " + urlDownloadInfos.size()
					+ ", realDownloadUrls.size(): " + realDownloadUrls.size();

			resp.setErrorDescription(error);
			logger.error(error);

			return false;
		}

		if (urlDownloadInfos.size() != realDownloadUrls.size()) {
			String error = "urlDownloadInfos.size(): " + urlDownloadInfos.size()
					+ ", realDownloadUrls.size(): " + realDownloadUrls.size();

			logger.warn("urlDownloadInfos.size() not equal  realDownloadUrls.size(), maybe error. " + error);

			if (urlDownloadInfos.size() > realDownloadUrls.size()) {
				int extra = urlDownloadInfos.size() - realDownloadUrls.size();
				for (int idx = 0; idx < extra; idx ++) {
					urlDownloadInfos.remove( urlDownloadInfos.size() - 1 );
				}
			} else {
				int extra = realDownloadUrls.size() - urlDownloadInfos.size();
				for (int idx = 0; idx < extra; idx ++) {
					realDownloadUrls.remove( realDownloadUrls.size() - 1 );
				}
			}
		}

		/** 将url与session对应起来 */
		{
			HashMap<String, Integer> existCorrectUrls = new HashMap<String, Integer>();

			// 有重定向的情况下 可能重定向之后的地址没之前的下载下来
			// 有弹窗的情况下 可能会有相同链接 但可能只有一次真正下载了
			for (int idx = realDownloadUrls.size() -1; idx >= 0; idx --) {
				String url = realDownloadUrls.get(idx);
				UrlDownloadInfo urlInfo = urlDownloadInfos.get(idx);

				if (!existCorrectUrls.containsKey(url) && urlInfo.firstRespHead != null) {
					existCorrectUrls.put(url, idx);
				}
			}

			Set<String> existUrls = new HashSet<String>();
			List<Integer> dulPoss = new ArrayList<Integer>();
			// 删除多余的相同链接
			for (int idx = realDownloadUrls.size() -1; idx >= 0; idx --) {
				String url = realDownloadUrls.get(idx);
				if (existCorrectUrls.containsKey(url)) {
					if (existCorrectUrls.get(url) != idx) {
						dulPoss.add(idx);
					}

					continue;
				}

				if (existUrls.contains(url)) {
					dulPoss.add(idx);
					continue;
				}

				existUrls.add(url);
			}

			for (int idx2 = 0; idx2 < dulPoss.size(); idx2 ++) {
				int pos = dulPoss.get(idx2);
				urlDownloadInfos.remove(pos);
				realDownloadUrls.remove(pos);
			}



			/** 开启多线程重新下载各个链接 */
			final Map<String, String> userDefineHttpHeaders = _genHttpHeaderMap(reqTask.getCustomHttpHeader(), reqTask.getCustomUserAgent());

			// Always replayed for CDN reports, so networkbytes and datalen come from real
			// responses here, or stay 0 and -1 when every replay returns null.
			final List<UrlDownloadInfo> needDealInfos = new LinkedList<UrlDownloadInfo>(urlDownloadInfos);
			int threadCount = 5;
			Thread[] runningThread = new Thread[threadCount];
			for (int idx = 0; idx < threadCount; idx ++) {
				runningThread[idx] = new Thread(new Runnable() {
					public void run() {
						while (true) {
							UrlDownloadInfo info = null;
							int pos = 0;
							synchronized (needDealInfos) {
								if (needDealInfos.isEmpty()) {
									break;
								}

								pos = urlDownloadInfos.size() - needDealInfos.size();
								info = needDealInfos.get(0);
								needDealInfos.remove(0);
							}

							for (int idx = 0; idx < info.reqHead.size(); idx ++) {
								info.reqHead.set(idx, _modifyHttpHeader(info.reqHead.get(idx), userDefineHttpHeaders));
							}

							info.networkbytes = 0;
							info.datalen = -1;
							String firstRespHead = null;
							String lastRespHead = null;
							for (String req : info.reqHead) {
								HttpProtocolUtil.HttpResponseInfo realResp = HttpProtocolUtil.getResponse(req, realDownloadUrls.get(pos), 5);
								if (realResp == null) continue;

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

							if (firstRespHead != null) info.firstRespHead = firstRespHead;
							if (lastRespHead != null) info.lastRespHead = lastRespHead;
						}
					}
				});

				runningThread[idx].start();
			}

			while (true) {
				try {
					Thread.sleep(500);
					boolean isEnd = true;
					for (int idx = 0; idx < threadCount; idx ++) {
						if (runningThread[idx].isAlive()) {
							isEnd = false;
							break;
						}
					}

					if (isEnd) break;
				} catch (Exception e) {
					break;
				}
			}
		}

		// From here the report fields are worked out exactly as in the page overload, with index 0
		// as the main document.
		UrlDownloadInfo info = urlDownloadInfos.get(0);
		if (ErrorCodeDef.OK.equals(resp.getErrorCode())) {
			resp.setErrorCode(checkError(info)) ;
		}

		if ( status.lTime > info.endTime ) {
			if (info.lastByteTime > 0) resp.setAdditionalDataTime((status.lTime - info.lastByteTime) / 1000F + "");
			else resp.setAdditionalDataTime((status.lTime - info.endTime) / 1000F + "") ;
		} else resp.setAdditionalDataTime("0") ;

		if ( status.lTime > info.firstByteTime && info.firstByteTime > 0 ) resp.setOtherBytesTime ((status.lTime - info.firstByteTime) / 1000F + "") ;
		else resp.setOtherBytesTime ("0") ;

		if ( status.documentCompeleteTime > status.navigateStartAbsoluteTime ) resp.setTotalDownLoadTime ((status.documentCompeleteTime - status.navigateStartAbsoluteTime) / 1000F + "") ;
		else resp.setTotalDownLoadTime ("0") ;

		/** 统计所有的流量 */
		long totalDownloadBytes = 0;
		long totalDownloadDataBytes = 0;
		for (UrlDownloadInfo oneinfo : urlDownloadInfos) {
			totalDownloadBytes += oneinfo.networkbytes;
			totalDownloadDataBytes += oneinfo.datalen;
		}

		resp.setNetwordBytes(totalDownloadBytes + "");
		resp.setContentBytes(totalDownloadDataBytes + "");
		resp.setPageObjectNum(urlDownloadInfos.size() - 1 + "") ;   /// 下载过的网页
		resp.setProtocolType("http");
		if (urlDownloadInfos.size() > 1)
			resp.setContextDownLoadTime((status.lTime - urlDownloadInfos.get(1).startTime) / 1000F + "");
		else
			resp.setContextDownLoadTime ("0") ;

		if ( status.firstImageTime > 0 ) resp.setFirstScreenTime (status.firstImageTime / 1000F + "") ;
		else resp.setFirstScreenTime ("0") ;

		resp.setPageOpenTime (( status.afterStartTime - status.beforeStartTime ) / 1000F + "") ;
		if (status.imageData != null)
			resp.setScreenPicture(base64(status.imageData));
		if ( info.disconnectedTime > info.disconnectingTime )
			resp.setCloseConnectionTime((info.disconnectedTime - info.disconnectingTime) / 1000F + "") ;
		else resp.setCloseConnectionTime("0") ;

		if ( info.connectedTime > info.connectingTime )
			resp.setConnectionTime ((info.connectedTime - info.connectingTime) / 1000F + "") ;
		else resp.setConnectionTime("0") ;

		if ( info.dnsedTime > info.dnsingTime ) resp.setDNSTime ((info.dnsedTime - info.dnsingTime) / 1000F + "") ;
		else resp.setDNSTime ("0") ;

		if ( info.firstByteTime > info.startTime ) resp.setFirstByteTime ((info.firstByteTime - info.startTime) / 1000F + "") ;
		else resp.setFirstByteTime ("0") ;

		if ( info.endTime > info.startTime) {
			if (info.lastByteTime > info.startTime) resp.setMainURLTime ((info.lastByteTime - info.startTime) / 1000F + "") ;
			else resp.setMainURLTime ((info.endTime - info.startTime) / 1000F + "") ;
		} else resp.setMainURLTime("0") ;

		if ( info.sentTime > info.sendingTime ) resp.setRequestTime ((info.sentTime - info.sendingTime) / 1000F + "") ;
		else resp.setRequestTime ("0") ;

		resp.setSSLTime ("0");
		resp.setStartTime ("" + (status.navigateStartAbsoluteTime)) ;
		resp.setContentBytes(HttpHeadUtil.getContentLength(info.firstRespHead) + "") ;
		resp.setFileSize (info.datalen + "") ;
		resp.setHttpCode(HttpHeadUtil.getStatusCode(info.firstRespHead) + "") ;
		resp.setHttpHeader (info.firstRespHead) ;
		resp.setRedirectNum(info.redirectCount + "") ;

		if (info.redirectTime > info.startTime)
			resp.setRedirectTime(( info.redirectTime - info.startTime ) / 1000F + "") ;
		else
			resp.setRedirectTime("0") ;

		if (info.reqHead.size() > 0)
			resp.setHttpRequestHeader(info.reqHead.get(0));
		resp.setURL(reqTask.getURL());

		resp.setFileType(HttpHeadUtil.getContentType(info.firstRespHead));

		List<PageItem> items = new ArrayList<PageItem>();
		for(int idx = 0; idx < urlDownloadInfos.size(); idx ++) {
			info = urlDownloadInfos.get(idx);
			PageItem item = new PageItem();
			item.setErrorCode(checkError(info)) ;

			if ( info.disconnectedTime > info.disconnectingTime )
				item.setCloseConnectionTime((info.disconnectedTime - info.disconnectingTime) / 1000F + "") ;
			else item.setCloseConnectionTime("0") ;

			if ( info.connectedTime > info.connectingTime )
				item.setConnectionTime ((info.connectedTime - info.connectingTime) / 1000F + "") ;
			else item.setConnectionTime("0") ;

			if ( info.dnsedTime > info.dnsingTime ) item.setDNSTime ((info.dnsedTime - info.dnsingTime) / 1000F + "") ;
			else item.setDNSTime ("0") ;

			if ( info.firstByteTime > info.startTime ) item.setFirstByteTime ((info.firstByteTime - info.startTime) / 1000F + "") ;
			else item.setFirstByteTime ("0") ;

			if ( info.sentTime > info.sendingTime ) item.setRequestTime ((info.sentTime - info.sendingTime) / 1000F + "") ;
			else item.setRequestTime ("0") ;

			if ( info.endTime > info.firstByteTime && info.firstByteTime > 0 ) {
				if (info.lastByteTime > info.startTime) item.setOtherBytesTime( (info.lastByteTime - info.firstByteTime) / 1000F + "" ) ;
				else item.setOtherBytesTime ((info.endTime - info.firstByteTime) / 1000F + "") ;
			} else item.setOtherBytesTime ("0") ;

			if ( info.startTime > status.beforeStartTime ) item.setStarttime (info.startTime - status.beforeStartTime + status.navigateStartAbsoluteTime + "") ;
			else item.setStarttime ("0") ;

			if ( info.endTime > info.startTime ) {
				if (info.lastByteTime > info.startTime) item.setTotalDownLoadTime( (info.lastByteTime - info.startTime) / 1000F + "" ) ;
				else item.setTotalDownLoadTime ((info.endTime - info.startTime) / 1000F + "") ;
			} else item.setTotalDownLoadTime ("0") ;

			item.setSSLTime ("0");
			item.setContentBytes(HttpHeadUtil.getContentLength(info.firstRespHead) + "");
			item.setFileSize (info.datalen + "") ;
			item.setHttpCode(HttpHeadUtil.getStatusCode(info.firstRespHead) + "") ;
			item.setHttpHeader (info.firstRespHead) ;
			item.setRedirectNum(info.redirectCount + "") ;

			if (info.redirectTime > info.startTime)
				item.setRedirectTime(( info.redirectTime - info.startTime ) / 1000F + "") ;
			else
				item.setRedirectTime("0") ;

			// 处理一下request header
			if (info.reqHead.size() > 0) item.setHttpRequestHeader(info.reqHead.get(0));
			item.setURL(realDownloadUrls.get(idx));
			item.setFileType(HttpHeadUtil.getContentType(info.firstRespHead));
			item.setNetwordBytes(info.networkbytes + "");

			URL url = null;
			try {
				url = new URL(item.getURL());
			} catch (Exception e) {
				resp.setErrorCode(ErrorCodeDef.URL_ERROR);
			}
			if (url != null) {
				String host = url.getHost();
				item.setPOPIP(DnsServers.getIp(host));
			}

			items.add(item);
		}

		resp.setItems(items);

		String trueTxt = reqTask.getTrueTXT();
		if (resp.getErrorCode().equals(ErrorCodeDef.OK)) {
			if (trueTxt != null && !trueTxt.isEmpty()) {
				if (html.indexOf(trueTxt) < 0) {
					resp.setErrorCode(ErrorCodeDef.TRUE_TXT_ERROR);
				}
			}
		}
		String falseTxt = reqTask.getFalseTXT();
		if (resp.getErrorCode().equals(ErrorCodeDef.OK)) {
			if (falseTxt != null && !falseTxt.isEmpty()) {
				if (html.indexOf(falseTxt) >= 0) {
					resp.setErrorCode(ErrorCodeDef.FALSE_TXT_ERROR);
				}
			}
		}

		return true;
	}


	private boolean fillData(FlvTestTask reqTask, FlvReportData resp, BrowserStatus status, List<UrlDownloadInfo> urlDownloadInfos, final List<String> realDownloadUrls, String bodyHtml) {
		// Copies the task URL and takes the scheme before the first ':' as the protocol type; for
		// example, "rtmp" from a URL starting "rtmp:". A URL without a colon, or one starting with
		// it, leaves the type unset.
		resp.setURL(reqTask.getURL());

		int pos = reqTask.getURL().indexOf(":");
		if (pos > 0) resp.setProtocolType(reqTask.getURL().substring(0, pos));

		// 解析html,提取数据
		// KYS_SERVICE_DATA1=EncodedFPS=25&amp;DownloadingSpeed=8&amp;downloadingspeedArray=7&amp;8&amp;9&amp;8&amp;8&amp;9&amp;9&amp;8&amp;8&amp;9&amp;10&amp;9&amp;8&amp;10&amp;10&amp;9&amp;10&amp;9&amp;9&amp;9&amp;10&amp;10&amp;9&amp;9&amp;9    StreamingBitrate=600&amp;ContentBytes=0&amp;AverageDownloadSpeed=9&amp;TotalPlayTime=30268&amp;FirstBufferTime=6737&amp;TotalBufferTime=0&amp;MaxBufferLength=0&amp;TotalNumofBuffer=0&amp;ConnectionTime=1769&amp;FirstByteTime=3162&amp;FirstPlayTime=2867&amp;BufferQuality=0&amp;PlayingFPS=17&amp;MeasurementTime=30268&amp;FPSQuality=33&amp;delaytime=3568bufferfull=3568bufferempty=9636
		/*<TR>
		<TD>KYS_SERVICE_DATA1</TD>

		<TD>
		EncodedFPS=0&amp;
		DownloadingSpeed=456&amp;
		downloadingspeedArray=456&amp
		StreamingBitrate=0&amp;
		ContentBytes=0&amp;
		AverageDownloadSpeed=5&amp;
		TotalPlayTime=11005&amp;
		FirstBufferTime=1163&amp;
		TotalBufferTime=0&amp;
		MaxBufferLength=0&amp;
		TotalNumofBuffer=0&amp;
		ConnectionTime=666&amp;
		FirstByteTime=1112&amp;
		FirstPlayTime=896&amp;
		BufferQuality=0&amp;
		PlayingFPS=0&amp;
		MeasurementTime=11005&amp;
		FPSQuality=0&amp;
		delaytime=0
		</TD>

		</TR>
		 */

		try {
			String data;
			// preBufferStartTime is where the current buffer/play segment begins; it starts at 0
			// and moves to each event's time.
			int curTime, preBufferStartTime = 0;
			boolean isFinished = false;

			// Group 2 is the second <TD> of each row, holding the &amp;-joined key=value data.
			Matcher m = PatternOfTD.matcher(bodyHtml);
			FlvItem fitem;
			List<FlvItem> flvitems = new ArrayList<FlvItem>();
			while (m.find()) {
				//逐行解析
				data = m.group(2);
				// A row whose data cell is exactly "END" marks the player as finished; it has no
				// values.
				if ("END".equals(data)) {
					isFinished = true;
					continue;
				}
				// The speed row is split on '=' and the part after the first '=' is cut at "&amp;"
				// into samples.
				if (data.indexOf("downloadingspeedArray") >= 0) {
					List<String> ds = StringUtil.split(data, '=');
					if (ds.size() >= 2) {
						String[] speeds = ds.get(1).split("&amp;");
						StringBuilder speedString = new StringBuilder();
						StringBuilder timeString = new StringBuilder();
						// Sample times start at the reported FirstPlayTime, so that row must come
						// earlier in the HTML. If it is not a number, Long.valueOf throws and the
						// catch below returns false.
						long timeCur = Long.valueOf(resp.getFirstPlayTime());
						long timeSpan = Long.valueOf(reqTask.getInterval());

						// For example, samples "7&amp;8&amp;9" with first play 2867 and interval
						// 1000 give speeds "7,8,9" and times "2867,3867,4867".
						for (int idx = 0; idx < speeds.length; idx++) {
							speedString.append(speeds[idx]);
							timeString.append(timeCur + "");
							timeCur += timeSpan;
							if (idx < speeds.length - 1) {
								speedString.append(',');
								timeString.append(',');
							}
						}
						resp.setInstantSpeed(speedString.toString());
						resp.setInstantTime(timeString.toString());
					}
					continue;
				}
				// Other rows are "&amp;"-joined name=value pairs; a pair that does not split into
				// exactly two parts on '=' is ignored.
				String[] pandvs = data.split("&amp;");
				for(String spv : pandvs) {
					String[] pv = spv.split("=");
					if (pv.length == 2) {
						// Values of "NaN", in any case, are skipped, so the report keeps its
						// previous value for that field.
						if (pv[0].equals("EncodedFPS") && (!pv[1].equalsIgnoreCase("NaN"))) {
							resp.setEncodedFPS(pv[1]);
						} else if(pv[0].equals("StreamingBitrate") && (!pv[1].equalsIgnoreCase("NaN"))) {
							if (!pv[1].equalsIgnoreCase("NaN"))
								resp.setStreamingBitrate(pv[1]);
						} else if(pv[0].equals("ContentBytes") && (!pv[1].equalsIgnoreCase("NaN"))) {
							resp.setContentBytes(pv[1]);
						} else if(pv[0].equals("AverageDownloadSpeed") && (!pv[1].equalsIgnoreCase("NaN"))) {
							resp.setAvgDownloadSpeed(pv[1]);
						} else if(pv[0].equals("TotalPlayTime") && (!pv[1].equalsIgnoreCase("NaN"))) {
							resp.setTotalPlayTime(pv[1]);
						} else if(pv[0].equals("FirstBufferTime") && (!pv[1].equalsIgnoreCase("NaN"))) {
							resp.setFirstBufferTime(pv[1]);
						} else if(pv[0].equals("TotalBufferTime") && (!pv[1].equalsIgnoreCase("NaN"))) {
							resp.setTotalBufferTime(pv[1]);
						} else if(pv[0].equals("MaxBufferLength") && (!pv[1].equalsIgnoreCase("NaN"))) {
							resp.setMaxbufferlength(pv[1]);
						} else if(pv[0].equals("TotalNumofBuffer") && (!pv[1].equalsIgnoreCase("NaN"))) {
							resp.setTotalnumofbuffer(pv[1]);
						} else if(pv[0].equals("ConnectionTime") && (!pv[1].equalsIgnoreCase("NaN"))) {
							resp.setConnectionTime(pv[1]);
						} else if(pv[0].equals("FirstByteTime") && (!pv[1].equalsIgnoreCase("NaN"))) {
							resp.setFirstByteTime(pv[1]);
						} else if(pv[0].equals("FirstPlayTime") && (!pv[1].equalsIgnoreCase("NaN"))) {
							resp.setFirstPlayTime(pv[1]);
						} else if(pv[0].equals("BufferQuality") && (!pv[1].equalsIgnoreCase("NaN"))) {
							resp.setBufferQuality(pv[1]);
						} else if(pv[0].equals("PlayingFPS") && (!pv[1].equalsIgnoreCase("NaN")) ) {
							resp.setPlayingFPS(pv[1]);
						} else if(pv[0].equals("MeasurementTime") && (!pv[1].equalsIgnoreCase("NaN")) ) {
							resp.setMeasurementTime(pv[1]);
						} else if(pv[0].equals("FPSQuality") && (!pv[1].equalsIgnoreCase("NaN"))) {
							resp.setFpsQuality(pv[1]);
						} else if(pv[0].equals("delaytime") && (!pv[1].equalsIgnoreCase("NaN"))) {
							resp.setDelayTime(pv[1]);
						} else if(pv[0].equals("TotalDownloadTime")  && (!pv[1].equalsIgnoreCase("NaN"))) {
							resp.setTotalDownLoadTime(pv[1]);
						} else if(pv[0].equals("bufferfull")) {
							// Each buffer event closes a segment: bufferfull closes a "0" segment
							// and bufferempty a "1" segment, from the previous event time to this
							// one. For example, bufferfull=3568 then bufferempty=9636 give (0,
							// start 0, length 3568) and (1, start 3568, length 6068).
							curTime = Integer.valueOf(pv[1]);
							fitem = new FlvItem();
							fitem.setBufferOrPlay("0");
							fitem.setStartTime(preBufferStartTime + "");
							fitem.setTotalTime((curTime - preBufferStartTime) + "");
							preBufferStartTime = curTime;
							flvitems.add(fitem);
						} else if(pv[0].equals("bufferempty")) {
							curTime = Integer.valueOf(pv[1]);
							fitem = new FlvItem();
							fitem.setBufferOrPlay("1");
							fitem.setStartTime(preBufferStartTime + "");
							fitem.setTotalTime((curTime - preBufferStartTime) + "");
							preBufferStartTime = curTime;
							flvitems.add(fitem);
						} else if(pv[0].equals("error")) {
							// The player can report its own error code, which then blocks the
							// not-finished code below.
							resp.setErrorCode(pv[1]);
						}
					}
				}
			}
			resp.setFlvItems(flvitems);


			// Without the END row, an OK or unset error code becomes FLV_PLAYER_NOT_FINISHED,
			// while an error the player reported is kept.
			if (!isFinished) {
				if (resp.getErrorCode() == null || resp.getErrorCode().equals(ErrorCodeDef.OK))
					resp.setErrorCode(ErrorCodeDef.FLV_PLAYER_NOT_FINISHED);
			}
		} catch (Exception e) {
			// Any parse failure leaves the fields set so far and returns false; the error code is
			// not changed here.
			e.printStackTrace();
			return false;
		}
		return true;
	}


	/**
	 * Builds the custom header map from the task's header text and user agent; null or empty
	 * inputs add nothing.
	 */
	private static Map<String, String> _genHttpHeaderMap( String customHeader, String useragent) {
		Map<String, String> ret = new HashMap<String, String>() ;
		if ( customHeader != null && ! customHeader.isEmpty() ) {
			// Every name:value match in the text becomes an entry, so lines may be separated by
			// CRLF or anything else, and a repeated name keeps its last value.
			Matcher m = patternOfHttpHeader.matcher(customHeader);

			while (m.find()) {
				ret.put(m.group(1), m.group(2));
			}
		}

		// The user agent is put in last, so it replaces any User-Agent taken from the header text.
		if ( useragent != null && ! useragent.isEmpty() ) {
			ret.put("User-Agent", useragent);
		}

		return ret;
	}

	/**
	 * Rebuilds a raw HTTP request header with the given values swapped in. The request line stays
	 * as it is, each header line is written back as "Key: value" with either the original or the
	 * new value, and unused new headers are added before the final blank line.
	 */
	private static String _modifyHttpHeader( String httpHeader, Map<String, String> newHttpKeyValue ) {
		StringBuilder ret = new StringBuilder(httpHeader.length());
		// Text without any CRLF is returned unchanged, so a header that is only a request line
		// gets no custom headers.
		int firstLinePos = httpHeader.indexOf("\r\n");
		if (firstLinePos >= 0) {
			ret.append(httpHeader.substring(0, firstLinePos + 2));
			Set<String> usedKey = new HashSet<String>();

			Matcher m = patternOfHttpHeader.matcher(httpHeader.substring(firstLinePos + 2));
			while (m.find()) {
				String key = m.group(1);
				String val = m.group(2);
				// Keys are compared exactly, so "user-agent" in the request does not match a
				// "User-Agent" entry; both lines then end up in the output.
				if(newHttpKeyValue.containsKey(key)) {
					val = newHttpKeyValue.get(key);
					usedKey.add(key);
				}
				ret.append(key).append(": ").append(val).append("\r\n");
			}

			// HashMap order decides the order of the added headers, so it is not the order they
			// were listed in.
			Iterator<Map.Entry<String, String>> iter =  newHttpKeyValue.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> en = iter.next();
				if (! usedKey.contains(en.getKey())) {
					ret.append(en.getKey()).append(": ").append(en.getValue()).append("\r\n");
				}
			}

			// Ends the header block with the blank line, so any body text after the original
			// headers is dropped.
			ret.append("\r\n");
			return ret.toString();
		}
		return httpHeader;
	}

	/**
	 * Returns whether the HTML passes a check: in inclusive mode the text must appear, otherwise
	 * it must not. isReg picks a regex find() over a plain substring search. An empty txt always
	 * passes inclusive mode and always fails the other, since indexOf("") is 0.
	 */
	private boolean checkTxt(String html, boolean isInclusive, boolean isReg, String txt) {
		// A missing check text never fails the step.
		if (txt == null) {
			return true;
		}

		if (isInclusive) {
			if (isReg) {
				Pattern p = Pattern.compile(txt);
				Matcher m = p.matcher(html);
				if (m.find()) {
					return true;
				}
			} else {
				if (html.indexOf(txt) >= 0) return true;
			}
			return false;
		}

		// Exclusive mode: any match fails the step.
		if (isReg) {
			Pattern p = Pattern.compile(txt);
			Matcher m = p.matcher(html);
			if (m.find()) {
				return false;
			}
		} else {
			if (html.indexOf(txt) >= 0) return false;
		}

		return true;
	}

	/**
	 * Returns group 1 of the first match when the regex has a group, otherwise the whole match,
	 * and null when nothing matches. For example, "id=(\d+)" on "...id=42..." gives "42".
	 */
	private String getParamFromHtml(String html, String regex) {
		String ret = null;
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(html);
		if (m.find()) {
			if (m.groupCount() >= 1) {
				ret = m.group(1);
			} else {
				ret = m.group();
			}
		}

		return ret;
	}


	/**
	 * Captures a header name and its value up to the line end; a single optional space after the
	 * colon is dropped.
	 */
	private static Pattern patternOfHttpHeader = Pattern.compile("([a-zA-z\\-]+):\\s?([^\r\n]+)");

	/**
	 * Group 1 is the first cell and group 2 the second. Neither cell may contain '<', so rows
	 * holding nested tags do not match and are skipped.
	 */
	private static Pattern PatternOfTD = Pattern.compile("<TR>[^<]+<TD>([^<]+)</TD>[^<]+<TD>([^<]+)</TD>");

	/**
	 * Manual check of the header rewrite: prints a sample GET request with Accept and User-Agent
	 * replaced and X-Sample added at the end.
	 */
	public static void main(String[] args) {

		Map<String, String> kvs = _genHttpHeaderMap("Accept:java\r\nX-Sample:tomcat", "sampleuser, agent");
		System.out.println(_modifyHttpHeader("GET / HTTP/1.1\r\nAccept: application/QVOD, application/QVOD, */*\r\nUser-Agent: Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.1; Trident/4.0; QQDownload 677; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0; CIBA; .NET4.0C; .NET4.0E; AskTbFXTV5/5.11.3.15590)\r\nHost: www.baidu.com\r\nConnection: Keep-Alive\r\n\r\n", kvs));
	}

}

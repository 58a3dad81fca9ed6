/*
 * Hosts an ActiveX browser control inside an SWT OleFrame, drives it through OLE automation calls
 * looked up by name or fixed dispatch id, and relays its events to a caller-supplied listener. The
 * constructor embeds and in-place activates the control, asks it for a browser id kept in wid, and
 * subscribes OLE event handlers that feed a single InnerListener; the per-browser calls (navigate,
 * loadHtml, stop, location, drawPage, drawImage) pass that id as the wbUID argument.
 * setEventListener only swaps the target the InnerListener forwards to, so it can be set or
 * replaced at any time after construction. Static helpers rewrite and restore the system hosts
 * file behind a one-time backup and read version numbers from the Windows registry. dispose
 * terminates the control and then releases the automation object, site and frame.
 */
package com.pt.client.ie;

import com.pt.client.net.tool.CmdExecutor;
import com.pt.client.net.tool.DnsServers;
import com.pt.client.task.action.BrowserIEThread;

import java.io.File;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lotusroots.algorithms.io.FileSystemUtil;

import lotusroots.algorithms.util.SystemUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.SAFEARRAY;
import org.eclipse.swt.internal.win32.SAFEARRAYBOUND;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.ole.win32.OleEvent;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.OleListener;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * use the VbMHWB ocx control to realize a browser
 * 
 */
public class IEBrowserG {
	/**
	 * ProgID handed to OleControlSite; the control must already be registered on the machine (for
	 * example with regsvr32) or constructing the site fails.
	 */
	static final String OCX_PROG_ID = "VbMHWB.vbWB";
	/**
	 * Name of the hosts backup, kept in the same directory as the hosts file; its mere existence
	 * marks that a backup has already been taken.
	 */
	static final String BAK_HOST_FILE = "_ghosts";
	static final Pattern PATTERN_OF_IP = Pattern
			.compile("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+");

	/**
	 * Registered once with the control at construction; each callback is forwarded to out when it
	 * is set, otherwise the event is dropped, so events arriving before setEventListener are lost.
	 */
	public static class InnerListener implements EventListener {
		/**
		 * Null until setEventListener is called; replacing it redirects the next event with no
		 * re-registration on the control.
		 */
		EventListener out;

		public void setOutListener(EventListener listener) {
			this.out = listener;
		}

		public void HttpHandlerBeginningTransaction(String url,
				String reqHeaders) {
			if (out != null)
				out.HttpHandlerBeginningTransaction(url, reqHeaders);
		}

		public void HttpHandlerOnResponse(String url, String respHeaders,
				String redirectUrl, String redirectHeaders) {
			if (out != null)
				out.HttpHandlerOnResponse(url, respHeaders, redirectUrl,
						redirectHeaders);
		}

		public void HttpHandlerReportData(String url, int grfBSCF,
				int ulProgress, int ulProgressMax) {
			if (out != null)
				out.HttpHandlerReportData(url, grfBSCF, ulProgress,
						ulProgressMax);
		}

		public void HttpHandlerReportProgress(String url, int statusCode,
				String statusText) {
			if (out != null)
				out.HttpHandlerReportProgress(url, statusCode, statusText);
		}

		public void InternetStatusCallback(int ulInternet, int ulContext,
				int ulStatus, int ulTime, String sReqHead, String sRespHead,
				int ulRealReqHeadLen, int ulRealRespHeadLen) {
			if (out != null)
				out.InternetStatusCallback(ulInternet, ulContext, ulStatus,
						ulTime, sReqHead, sRespHead, ulRealReqHeadLen,
						ulRealRespHeadLen);
		}

		public void StatusTextChange(String text) {
			if (out != null)
				out.StatusTextChange(text);
		}

		public void InternetProtocolStart(String url) {
			if (out != null)
				out.InternetProtocolStart(url);
		}

		public void DocumentComplete(String url) {
			if (out != null)
				out.DocumentComplete(url);
		}

		public boolean OnStartUrl(String url) {
			if (out != null)
				return out.OnStartUrl(url);
			// With no outer listener the handler for event 65 writes false back into the control's
			// by-reference argument.
			return false;
		}
	}

	/**
	 * Callback contract fed by addEventListener. String arguments the control sends as VT_EMPTY
	 * arrive as "" rather than null, except InternetProtocolStart, whose url is read without that
	 * check, and DocumentComplete, which always receives "".
	 */
	public interface EventListener {
		public void HttpHandlerBeginningTransaction(String url,
				String reqHeaders);

		public void HttpHandlerOnResponse(String url, String respHeaders,
				String redirectUrl, String redirectReqHeaders);

		public void HttpHandlerReportProgress(String url, int statusCode,
				String statusText);

		public void HttpHandlerReportData(String url, int grfBSCF,
				int ulProgress, int ulProgressMax);

		public void InternetStatusCallback(int ulInternet, int ulContext,
				int ulStatus, int ulTime, String sReqHead, String sRespHead,
				int ulRealReqHeadLen, int ulRealRespHeadLen);

		public void InternetProtocolStart(String url);

		public void StatusTextChange(String text);

		public void DocumentComplete(String url);

		public boolean OnStartUrl(String url);
	}

	/**
	 * Container for the control site; disposed last in dispose.
	 */
	OleFrame frame;
	OleControlSite controlSite;
	/**
	 * Automation interface every method here invokes through; it stays valid only while
	 * controlSite is alive.
	 */
	OleAutomation webbrowser;
	InnerListener listener;
	Shell parent;

	public Shell getParent() {
		return parent;
	}

	/**
	 * Builds a fresh Display and Shell, so it must run on a thread that has not yet created a
	 * Display; the shell is neither opened nor given an event loop here, which is left to the
	 * caller. FillLayout makes the OLE frame fill the shell.
	 */
	public static IEBrowserG createStandaloneInstance() throws Exception {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		return new IEBrowserG(shell, SWT.None);
	}

	/**
	 * construct a browser with the parent window.
	 * 
	 * @param parent
	 *            the shell which holds the browser
	 */
	public IEBrowserG(Shell parent, int style) throws Exception {
		this.parent = parent;
		frame = new OleFrame(parent, SWT.None);
		controlSite = new OleControlSite(frame, SWT.NONE, OCX_PROG_ID);
		// In-place activation makes the control live before the automation object and the
		// AddBrowser call below use it.
		controlSite.doVerb(OLE.OLEIVERB_INPLACEACTIVATE);
		this.webbrowser = new OleAutomation(controlSite);
		// Must run before any per-browser call, because those all send wid as wbUID.
		this.wid = _addBrowser();
		listener = new InnerListener();
		// Events are wired once to the InnerListener so later setEventListener calls need not
		// touch the control site.
		this.addEventListener(listener);
	}
	
	/**
	 * Browser id returned by AddBrowser in the constructor and never changed; sent as the wbUID
	 * named argument by every per-browser call.
	 */
	short wid;
	/**
	 * Allocates two zeroed bytes, passes their address as a by-reference VT_I2 so the control
	 * writes the new id into that memory, reads the short back, then frees the buffer; the read
	 * has to come before GlobalFree.
	 */
	private short _addBrowser(){
		int[] rgdispid = webbrowser.getIDsOfNames(new String[] { "AddBrowser","wbUID" });
		int rgArgPtr = OS.GlobalAlloc(OS.GMEM_FIXED | OS.GMEM_ZEROINIT, 2);
		OS.MoveMemory(rgArgPtr, new int[1], 2);

		Variant param = new Variant(rgArgPtr, (short) (OLE.VT_BYREF | OLE.VT_I2));
		Variant[] rgvarg = new Variant[] { param };
		// getIDsOfNames returns ids in the order of the names given, so index 0 is the method and
		// index 1 the wbUID parameter.
		int[] rgdispidNamedArgs = new int[] { rgdispid[1] };

		webbrowser.invoke(rgdispid[0], rgvarg, rgdispidNamedArgs);
		short wid = GOleUtil.getShortFromMemory(rgArgPtr);
		OS.GlobalFree(rgArgPtr);
		return wid ;
	}

	/**
	 * startup the protocol handler .support http://
	 */
	public void startHttpHandler() {
		int[] rgdispid = webbrowser.getIDsOfNames(new String[] {
				"RegisterHTTPprotocol", "pVal" });
		Variant blValue = new Variant(true);
		Variant rgvarg[] = new Variant[] { blValue };
		int[] rgdispidNamedArgs = new int[] { rgdispid[1] };

		webbrowser.invoke(rgdispid[0], rgvarg, rgdispidNamedArgs);
	}

	/**
	 * startup the protocol handler .support https://
	 */
	public void startHttpsHandler() {
		int[] rgdispid = webbrowser.getIDsOfNames(new String[] {
				"RegisterHTTPSprotocol", "pVal" });
		Variant blValue = new Variant(true);
		Variant rgvarg[] = new Variant[] { blValue };
		int[] rgdispidNamedArgs = new int[] { rgdispid[1] };

		webbrowser.invoke(rgdispid[0], rgvarg, rgdispidNamedArgs);
	}

	/**
	 * The proxy string is forwarded unchanged as the proxy named argument.
	 */
	public void setProxy(String proxy) {
		int[] rgdispid = webbrowser.getIDsOfNames(new String[] { "SetProxy",
				"proxy" });
		Variant blValue = new Variant(proxy);
		Variant rgvarg[] = new Variant[] { blValue };
		int[] rgdispidNamedArgs = new int[] { rgdispid[1] };

		webbrowser.invoke(rgdispid[0], rgvarg, rgdispidNamedArgs);
	}

	/**
	 * load the html into the browser
	 * 
	 * @param html
	 *            is html string
	 */
	public void loadHtml(String html) {
		int[] rgdispid = webbrowser.getIDsOfNames(new String[] {
				"LoadHTMLFromString", "wbUID", "sContent" });
		Variant p1 = new Variant(wid);//wbUID
		Variant p2 = new Variant(html);//sContent
		// Values in rgvarg pair position by position with the ids in rgdispidNamedArgs: wbUID
		// first, then sContent.
		Variant rgvarg[] = new Variant[] { p1, p2 };
		int[] rgdispidNamedArgs = new int[] { rgdispid[1], rgdispid[2] };
		webbrowser.invoke(rgdispid[0], rgvarg, rgdispidNamedArgs);
	}

	/**
	 * clear the browser's sesssion
	 */
	public void clearSession() {
		int[] rgdispid = webbrowser.getIDsOfNames(new String[] { "ClearSession" });
		webbrowser.invoke(rgdispid[0]);
	}

	/**
	 * set the cache
	 * 
	 * @param b
	 *            'true' uses the cache. <br>
	 *            'false' clear cache.
	 */
	public void setCache(boolean b) {
		// The property name means the opposite of the parameter, so setCache(true) writes
		// IsClearCache=false and setCache(false) writes true.
		int[] rgdispid = webbrowser
				.getIDsOfNames(new String[] { "IsClearCache" });
		webbrowser.setProperty(rgdispid[0], new Variant(!b));
	}

	/**
	 * set the download flag.
	 * 
	 * @param flag
	 *            the value of the control's DownloadFlag property
	 */
	public void setDownloadFlag(int flag) {
		int[] rgdispid = webbrowser
				.getIDsOfNames(new String[] { "DownloadFlag" });
		webbrowser.setProperty(rgdispid[0], new Variant(flag));
	}

	/**
	 * set the 'GZIP decompress' patch.
	 * 
	 * @param b
	 *            .true for patch ,false for disable the patch.
	 */
	public void setPatchGzip(boolean b) {
		int[] rgdispid = webbrowser.getIDsOfNames(new String[] { "PatchGzip" });
		webbrowser.setProperty(rgdispid[0], new Variant(b));
	}

	/**
	 * navigate a simple request
	 * 
	 * @param url
	 *            on which the browser will open
	 */
	public void navigate(String url) {
		int[] rgdispid = webbrowser.getIDsOfNames(new String[] {
				"NavigateSimple", "wbUID", "URL" });
		Variant p1 = new Variant(wid);//wbUID
		Variant p2 = new Variant(url);//URL
		Variant rgvarg[] = new Variant[] { p1, p2 };
		int[] rgdispidNamedArgs = new int[] { rgdispid[1], rgdispid[2] };
		webbrowser.invoke(rgdispid[0], rgvarg, rgdispidNamedArgs);
	}

	/**
	 * navigate
	 * 
	 * @param url
	 *            on which the browser will open
	 * @param postData
	 *            is a post string such as name=value&name1=value1
	 * @param headers
	 *            is a string array line <br>
	 *            such as a string item "Connection:Keep-Alive"
	 */
	public void navigate(String url, String postData, String[] headers) {
		Variant rgvarg[];
		int[] rgdispidNamedArgs;

		// Counts the arguments actually sent: wbUID and URL always, plus one each for non-null
		// postData and headers; for example postData null and headers given gives 3 slots, filled
		// wbUID, URL, Headers.
		int len = 2;
		len = postData == null ? len : len + 1;
		len = headers == null ? len : len + 1;
		rgvarg = new Variant[len];
		rgdispidNamedArgs = new int[len];
		int i = 0;
		
		// Ids come back in name order: [Navigate, wbUID, URL, PostData, Headers]; only the entries
		// that are used are copied into rgdispidNamedArgs.
		int[] rgdispid = webbrowser.getIDsOfNames(new String[] { "Navigate",
				"wbUID", "URL", "PostData", "Headers" });
		// wbUID
		rgvarg[i] = new Variant(wid);
		rgdispidNamedArgs[i++] = rgdispid[1];
		// url
		rgvarg[i] = new Variant(url);
		rgdispidNamedArgs[i++] = rgdispid[2];
		// postdata
		if (postData != null) {
			// Post data is sent as a by-reference VARIANT holding a byte SAFEARRAY built by
			// createSafeArray.
			rgvarg[i] = IEBrowserG.createSafeArray(postData);
			rgdispidNamedArgs[i++] = rgdispid[3];
		}
		// headers
		if (headers != null) {
			// Normalises headers into one CRLF-joined block: "  Connection : Keep-Alive " becomes
			// "Connection:Keep-Alive\r\n". Entries that are null, contain no colon, or have an
			// empty name or value after trimming are skipped. Only the first colon splits, so
			// "Host:a:80" keeps "a:80" as its value. If every entry is skipped an empty string is
			// still sent.
			StringBuffer headStr = new StringBuffer();
			for (int j = 0; j < headers.length; j++) {
				String h = headers[j];
				if (h == null)
					continue;
				int k = h.indexOf(':');
				if (k == -1)
					continue;
				String name = h.substring(0, k);
				String v = h.substring(k + 1);
				name = name.trim();
				v = v.trim();
				if (name.length() > 0 && v.length() > 0) {
					headStr.append(name).append(':').append(v).append("\r\n");
				}
			}
			rgvarg[i] = new Variant(headStr.toString());
			rgdispidNamedArgs[i++] = rgdispid[4];
		}

		// start to request
		webbrowser.invoke(rgdispid[0], rgvarg, rgdispidNamedArgs);
		// Disposes every argument variant, including the post-data one, once the call has
		// returned.
		for (i = 0; i < rgvarg.length; i++)
			rgvarg[i].dispose();
	}

	/**
	 * format post data to the 'safearray'
	 * 
	 * @param string
	 *            post data
	 * @return a by-reference variant holding the byte array
	 */
	static Variant createSafeArray(String string) {
		// getBytes() uses the platform default charset, so non-ASCII post data is encoded with
		// whatever charset the JVM runs under.
		final byte[] bytes = string.getBytes();

		int len = bytes.length;

		// Builds three pieces in global memory: the raw bytes, a one-dimensional SAFEARRAY
		// descriptor pointing at them, and a VARIANT whose data slot points at the descriptor. For
		// "a=1&b=2" this gives 7 bytes, cElements 7 and cbElements 1.
		int pBytes = OS.GlobalAlloc(OS.GMEM_FIXED | OS.GMEM_ZEROINIT, len);
		C.memmove(pBytes, bytes, len);

		int pSA = OS.GlobalAlloc(OS.GMEM_FIXED | OS.GMEM_ZEROINIT,
				SAFEARRAY.sizeof);

		SAFEARRAY psa = new SAFEARRAY();
		psa.cDims = 1; /* one dimension of bytes */
		psa.fFeatures = 144; /* FADF_FIXEDSIZE | FADF_HAVEVARTYPE */
		psa.cbElements = 1;
		psa.pvData = pBytes; /* the raw post data bytes */

		SAFEARRAYBOUND rgsabound = new SAFEARRAYBOUND();
		rgsabound.cElements = len;
		psa.rgsabound = rgsabound;
		OS.MoveMemory(pSA, psa, SAFEARRAY.sizeof);

		int pVar = OS.GlobalAlloc(OS.GMEM_FIXED | OS.GMEM_ZEROINIT,
				Variant.sizeof);
		short vt = 8209;
		OS.MoveMemory(pVar, new short[] { vt }, 2); /*
													 * vt = VT_ARRAY | VT_UI1
													 */
		OS.MoveMemory(pVar + 8, new int[] { pSA }, C.PTR_SIZEOF);

		// Wraps the hand-built VARIANT by reference so the control reads the array through it.
		return new Variant(pVar, (short) (OLE.VT_BYREF | OLE.VT_VARIANT));
	}

	/**
	 * get the body html
	 * 
	 * @return the html, or null if it is not a string
	 */
	public String getBodyHtml() {
		// Reads the property with a fixed dispatch id instead of a name lookup; any non-string
		// result yields null.
		Variant ret = webbrowser.getProperty(120);
		if (ret.getType() == OLE.VT_BSTR) {
			return ret.getString();
		}
		return null;
	}

	/**
	 * stop navigate to url.
	 * 
	 */
	public void stop() {
		int[] rgdispid = webbrowser.getIDsOfNames(new String[] { "Stop",
				"wbUID" });
		Variant wid_v = new Variant(wid);
		Variant rgvarg[] = new Variant[] { wid_v };
		int[] rgdispidNamedArgs = new int[] { rgdispid[1] };
		webbrowser.invoke(rgdispid[0], rgvarg, rgdispidNamedArgs);
	}

	/**
	 * get the current url of the browser.
	 * 
	 * @return the url
	 */
	public String location() {
		Variant wid_v = new Variant(wid);
		// Indexed property read with wid as its argument, so it returns the location of this
		// browser id.
		Variant ret = webbrowser.getProperty(11,new Variant[]{wid_v});
		return ret.getString();
	}

	/**
	 * get the com window hwnd
	 * 
	 * @return the hwnd of browser's ocx
	 */
	public int getHwnd() {
		// Fixed-id property read returned as an int.
		Variant ret = webbrowser.getProperty(48);
		return ret.getInt();
	}

	/**
	 * is navigate complete.
	 * 
	 * @return true is complete ,false is not complete.
	 */
	public boolean isNavigateComplete() {
		// Fixed-id property read converted to a boolean.
		Variant ret = webbrowser.getProperty(110);
		return ret.getBoolean();
	}

	/**
	 * start firing the status callback infos.
	 */
	public void startFireStatusCallBackInfos() {
		int[] rgdispid = webbrowser.getIDsOfNames(new String[] { "StartFireStatusCallBackInfos" });
		webbrowser.invoke(rgdispid[0]);
	}

	/**
	 * get NavigateStartTime
	 */
	public int getNavigateStartTime() {
		// The four timing getters read fixed-id properties and return the raw int; no unit
		// conversion happens here.
		Variant ret = webbrowser.getProperty(113);
		return ret.getInt();
	}

	/**
	 * get NavigateEndTime
	 */
	public int getNavigateEndTime() {
		Variant ret = webbrowser.getProperty(114);
		return ret.getInt();
	}

	/**
	 * get BeforeStartTime
	 */
	public int getBeforeStartTime() {
		Variant ret = webbrowser.getProperty(117);
		return ret.getInt();
	}

	/**
	 * get AfterStartTime
	 */
	public int getAfterStartTime() {
		Variant ret = webbrowser.getProperty(118);
		return ret.getInt();
	}

	/**
	 * draw the screen of the url.
	 * 
	 * @param hdc
	 *            is the screen's handle
	 * @param width
	 *            is the drawing width
	 * @param height
	 *            is the drawing height
	 */
	public void drawPage(int hdc, int width, int height) {
		int[] rgdispid = webbrowser.getIDsOfNames(new String[] { "DrawPage",
				"wbUID", "hdc", "x", "y", "width", "height" });
		// Draws from origin 0,0 into the device context the caller supplies; the caller keeps
		// ownership of hdc and its selected bitmap.
		Variant[] rgvarg = new Variant[] { new Variant(wid), // wUbID
				new Variant(hdc), // hdc
				new Variant(0), // x
				new Variant(0), // y
				new Variant(width), // width
				new Variant(height) // height
		};
		int[] rgdispidNamedArgs = new int[] { rgdispid[1], rgdispid[2],
				rgdispid[3], rgdispid[4], rgdispid[5], rgdispid[6] };
		webbrowser.invoke(rgdispid[0], rgvarg, rgdispidNamedArgs);
	}

	/**
	 * draw a image of the page.
	 */
	public void drawImage() throws Exception {
		// Creates a memory DC compatible with the shell window's DC and selects a bitmap into it
		// for the control to draw into; the picture is not returned, and the method only prints
		// how many milliseconds the DrawPage call took.
		int hwd = frame.getShell().handle;
		int orgHdc = OS.GetDC(hwd);
		int hdc = OS.CreateCompatibleDC(orgHdc);
		int bmp = OS.CreateCompatibleBitmap(orgHdc, 30, 30);
		OS.SelectObject(hdc, bmp);

		int[] rgdispid = webbrowser.getIDsOfNames(new String[] { "DrawPage",
				"wbUID", "hdc", "x", "y", "width", "height" });
		Variant[] rgvarg = new Variant[] { new Variant(wid), // wUbID
				new Variant(hdc), // hdc
				new Variant(0), // x
				new Variant(0), // y
				new Variant(100), // width
				new Variant(100) // height
		};
		int[] rgdispidNamedArgs = new int[] { rgdispid[1], rgdispid[2],
				rgdispid[3], rgdispid[4], rgdispid[5], rgdispid[6] };
		long preTime = System.currentTimeMillis();
		webbrowser.invoke(rgdispid[0], rgvarg, rgdispidNamedArgs);
		System.out.println("timeused: "
				+ (System.currentTimeMillis() - preTime));

		// Releases the window DC and deletes the memory DC and bitmap created above.
		OS.ReleaseDC(hwd, orgHdc);
		OS.DeleteDC(hdc);
		OS.DeleteObject(bmp);
	}

	/**
	 *  clear the inner state.
	 */
	public void clearInnerState() {
		int[] rgdispid = webbrowser.getIDsOfNames(new String[] {
				"ClearInnerState" });
		webbrowser.invoke(rgdispid[0]);
	}

	/**
	 * dispose all resourses
	 * 
	 * @throws Exception
	 */
	public void dispose() throws Exception {
		// Terminate has to be invoked while the automation object is still alive, so it comes
		// before webbrowser.dispose(); the site is then disposed before its frame.
		if (webbrowser != null) {
			_terminate();
			webbrowser.dispose();
		}
		if (controlSite != null)
			controlSite.dispose();
		if (frame != null)
			frame.dispose();
	}

	private void _terminate(){
		int[] rgdispid = webbrowser.getIDsOfNames(new String[] {
		"Terminate" });
		webbrowser.invoke(rgdispid[0]);
	}

	/**
	 * add the event listener
	 */
	public void setEventListener(EventListener listener) {
		// Replaces any previous outer listener rather than adding one; passing null stops
		// forwarding.
		this.listener.setOutListener(listener);
	}

	/**
	 * update the hosts file of system<br>
	 * the original hosts file is backed up once before it is replaced
	 * 
	 * @param hostSetting
	 *            lines of "ip-or-host name"
	 * @throws Exception
	 */
	public static void replaceHostFile(String hostSetting) throws Exception {
		StringBuilder realHostSetting = new StringBuilder();
		String[] lines = hostSetting.split("\n");
		Matcher m;
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] pv = line.split("\\s+");
			if (pv.length < 2)
				continue;
			m = PATTERN_OF_IP.matcher(pv[0]);
			if (m.matches()) {
				realHostSetting.append(pv[0]).append(" ").append(pv[1])
						.append("\r\n");
			} else {
				// A first token that is not a dotted address is resolved through DnsServers; if
				// that returns null the whole line is left out instead of being written
				// unresolved.
				String realIp = DnsServers.getIp(pv[0]);
				if (realIp == null)
					continue;
				realHostSetting.append(realIp).append(" ").append(pv[1])
						.append("\r\n");
			}
		}

		String sysroot = System.getenv("SystemRoot");
		File hostFile = new File(sysroot
				+ "\\system32\\drivers\\etc\\hosts");
		File bakFile = new File(sysroot + "\\system32\\drivers\\etc\\"
				+ BAK_HOST_FILE);
		// The backup is copied only when none exists yet, so repeated calls keep the first saved
		// hosts file rather than an already replaced one.
		if (!bakFile.exists()) {
			FileSystemUtil.copy(hostFile.getAbsolutePath(),
					bakFile.getAbsolutePath());
		}
		// Overwrites the whole hosts file with only the parsed entries; anything else in the old
		// file survives only in the backup.
		PrintStream out = new PrintStream(hostFile);
		out.write(realHostSetting.toString().getBytes());
		out.close();

		// Flushes the DNS cache so lookups cached before the rewrite do not bypass the new
		// entries.
		CmdExecutor.exec("ipconfig /flushdns", 10);
	}

	public static void restoreHostFile() throws Exception {
		String sysroot = System.getenv("SystemRoot");
		File hostFile = new File(sysroot
				+ "\\system32\\drivers\\etc\\hosts");
		File bakFile = new File(sysroot + "\\system32\\drivers\\etc\\"
				+ BAK_HOST_FILE);
		// Without a backup there is nothing to restore and the hosts file is left untouched.
		if (!bakFile.exists())
			return;

		// The backup is kept after restoring, so a later replaceHostFile will not back up a
		// modified file.
		FileSystemUtil.copy(bakFile.getAbsolutePath(),
				hostFile.getAbsolutePath());

		CmdExecutor.exec("ipconfig /flushdns", 10);
	}

	public static boolean isIESupport() {
		SystemUtil.OsInfo oi = SystemUtil.OsInfo.getOsInf();
		// Any OS whose name lacks "win" is unsupported; on Windows support depends on
		// BrowserIEThread reporting that it is running.
		if (oi.getOsName().toLowerCase().indexOf("win") < 0)
			return false;
		return BrowserIEThread.getInstance().isRunning();
	}

	public static int getHBrowserVersion() {
		return 2;
	}

	public static int getIeVersion() {
		if (SystemUtil.getOsInf().getOsName().toLowerCase().indexOf("win") < 0)
			return -1;
		// Stays -1 on non-Windows systems, a missing key or value, a version with no dot, or a
		// non-numeric major part; exceptions are printed and -1 is returned.
		int version = -1;
		try {
			TCHAR key = new TCHAR(0,
					"Software\\Microsoft\\Internet Explorer", true);
			int[] phkResult = new int[1];
			int result = OS.RegOpenKeyEx(OS.HKEY_LOCAL_MACHINE, key, 0,
					OS.KEY_READ, phkResult);
			if (result == 0) {
				int[] lpcbData = new int[1];
				TCHAR buffer = new TCHAR(0, "Version", true);
				// The first query passes no buffer to learn the value's size in bytes; dividing by
				// TCHAR.sizeof turns that into the character count for the real read.
				result = OS.RegQueryValueEx(phkResult[0], buffer, 0, null,
						(TCHAR) null, lpcbData);
				if (result == 0) {
					TCHAR lpData = new TCHAR(0, lpcbData[0]
							/ TCHAR.sizeof);
					result = OS.RegQueryValueEx(phkResult[0], buffer, 0, null,
							lpData, lpcbData);
					if (result == 0) {
						String versionString = lpData.toString(0,
								lpData.strlen());
						// Keeps the part before the first dot, so "9.0.8112.16421" gives 9.
						int index = versionString.indexOf(".");
						if (index != -1) {
							String majorString = versionString.substring(0,
									index);
							try {
								version = Integer.valueOf(majorString);
							} catch (NumberFormatException e) {
							}
						}
					}
				}
				// The key is closed only when it was opened, whatever happened in the queries.
				OS.RegCloseKey(phkResult[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	public static int getFlashVersion() {
		if (SystemUtil.getOsInf().getOsName().toLowerCase().indexOf("win") < 0)
			return -1;
		// Same registry walk as getIeVersion, but it reads CurrentVersion and splits at the first
		// comma, so "11,2,202,235" gives 11.
		int version = -1;
		try {
			TCHAR key = new TCHAR(0,
					"Software\\Macromedia\\FlashPlayer", true);
			int[] phkResult = new int[1];
			int result = OS.RegOpenKeyEx(OS.HKEY_LOCAL_MACHINE, key, 0,
					OS.KEY_READ, phkResult);
			if (result == 0) {
				int[] lpcbData = new int[1];
				TCHAR buffer = new TCHAR(0, "CurrentVersion", true);
				result = OS.RegQueryValueEx(phkResult[0], buffer, 0, null,
						(TCHAR) null, lpcbData);
				if (result == 0) {
					TCHAR lpData = new TCHAR(0, lpcbData[0]
							/ TCHAR.sizeof);
					result = OS.RegQueryValueEx(phkResult[0], buffer, 0, null,
							lpData, lpcbData);
					if (result == 0) {
						String versionString = lpData.toString(0,
								lpData.strlen());
						int index = versionString.indexOf(",");
						if (index != -1) {
							String majorString = versionString.substring(0,
									index);
							try {
								version = Integer.valueOf(majorString);
							} catch (NumberFormatException e) {
							}
						}
					}
				}
				OS.RegCloseKey(phkResult[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Maps the control's event ids to listener methods, reading each event's arguments by
	 * position; any string argument of type VT_EMPTY becomes "".
	 */
	private void addEventListener(final EventListener listener) {
		controlSite.addEventListener(1, new OleListener() {
			public void handleEvent(OleEvent event) {
				listener.StatusTextChange(event.arguments[1].getType() == OLE.VT_EMPTY ? ""
						: event.arguments[1].getString());
			}
		});
		controlSite.addEventListener(43, new OleListener() {
			public void handleEvent(OleEvent event) {
				listener.HttpHandlerBeginningTransaction(
						event.arguments[1].getType() == OLE.VT_EMPTY ? ""
								: event.arguments[1].getString(),
						event.arguments[2].getType() == OLE.VT_EMPTY ? ""
								: event.arguments[2].getString());
			}
		});
		controlSite.addEventListener(44, new OleListener() {
			public void handleEvent(OleEvent event) {
				listener.HttpHandlerOnResponse(
						event.arguments[1].getType() == OLE.VT_EMPTY ? ""
								: event.arguments[1].getString(),
						event.arguments[2].getType() == OLE.VT_EMPTY ? ""
								: event.arguments[2].getString(),
						event.arguments[3].getType() == OLE.VT_EMPTY ? ""
								: event.arguments[3].getString(),
						event.arguments[4].getType() == OLE.VT_EMPTY ? ""
								: event.arguments[4].getString());
			}
		});
		controlSite.addEventListener(61, new OleListener() {
			public void handleEvent(OleEvent event) {
				listener.HttpHandlerReportProgress(event.arguments[1].getType() == OLE.VT_EMPTY ? ""
						: event.arguments[1].getString(),
						event.arguments[2].getInt(),
						event.arguments[3].getType() == OLE.VT_EMPTY ? ""
								: event.arguments[3].getString());
			}
		});
		controlSite.addEventListener(62, new OleListener() {
			public void handleEvent(OleEvent event) {
				listener.HttpHandlerReportData(event.arguments[1].getType() == OLE.VT_EMPTY ? ""
						: event.arguments[1].getString(),
						event.arguments[2].getInt(),
						event.arguments[3].getInt(),
						event.arguments[4].getInt());
			}
		});
		controlSite.addEventListener(63, new OleListener() {
			public void handleEvent(OleEvent event) {
				// Unlike the other handlers, this event's arguments start at index 0, and all
				// eight are passed on positionally.
				listener.InternetStatusCallback(event.arguments[0].getInt(),
						event.arguments[1].getInt(),
						event.arguments[2].getInt(),
						event.arguments[3].getInt(),
						event.arguments[4].getType() == OLE.VT_EMPTY ? ""
								: event.arguments[4].getString(),
						event.arguments[5].getType() == OLE.VT_EMPTY ? ""
								: event.arguments[5].getString(),
						event.arguments[6].getInt(),
						event.arguments[7].getInt());
			}
		});
		controlSite.addEventListener(64, new OleListener() {
			public void handleEvent(OleEvent event) {
				// This url is read with getString and no VT_EMPTY check, unlike the other string
				// arguments.
				listener.InternetProtocolStart(event.arguments[0].getString());
			}
		});
		controlSite.addEventListener(11, new OleListener() {
			public void handleEvent(OleEvent event) {
				// The listener is called only when the fourth argument is true, and always with ""
				// instead of a URL.
				if (event.arguments[3].getBoolean())
					listener.DocumentComplete("");
			}
		});
		controlSite.addEventListener(65, new OleListener() {
			public void handleEvent(OleEvent event) {
				String url = event.arguments[0].getString();
				boolean isCancel = listener.OnStartUrl(url);
				// The listener's boolean is written back into the by-reference second argument so
				// the control sees the answer, and the pair is then printed to stdout.
				event.arguments[1].setByRef(isCancel);
				System.out.println("onstarturl:"+url+", isCancel="+isCancel);
			}
		});
	}
}

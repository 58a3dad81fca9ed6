package lotusroots.browser;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.HttpMethod;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.StringWebResponse;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebClientOptions;
import com.gargoylesoftware.htmlunit.WebConnection;
import com.gargoylesoftware.htmlunit.WebRequest;
import com.gargoylesoftware.htmlunit.WebResponse;
import com.gargoylesoftware.htmlunit.WebResponseData;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.util.NameValuePair;
import com.pt.http.download.DownloadUrl;
import com.pt.http.download.DownloadedData;
import com.pt.http.download.HttpDownLoaderImpl;
import com.pt.http.download.HttpUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * The built-in browser "hbrowser": HtmlUnit runs the page (scripts, style sheets, images, frames,
 * client-side navigation) and every resource is fetched by HttpDownLoaderImpl, so each is measured
 * like a single-URL download (HostSetting, timings, bytes) and kept as a DownloadedData in request
 * order, the main document first. Frames and pages the document navigates to are loaded by the same
 * client, so their downloads are in this browser's list as well, and there are no jump or frame
 * browsers.
 */
public class Browser {
	static Logger logger = Logger.getLogger(Browser.class);
	private final DownloadSetting setting;
	private final WebClient client = new WebClient(BrowserVersion.FIREFOX);
	private final List<DownloadedData> downloaded = new ArrayList<DownloadedData>();
	private boolean js, ajax, css, img;
	private volatile boolean stopped;
	private volatile Node htmlTree;

	public Browser(DownloadSetting setting) {
		this.setting = setting;
	}

	public void setEnableJs(boolean enable) {
		js = enable;
	}

	/** With Ajax, navigator also waits (up to the timeout) for the page's background scripts. */
	public void setEnableAjax(boolean enable) {
		ajax = enable;
	}

	public void setEnableCss(boolean enable) {
		css = enable;
	}

	public void setEnableImg(boolean enable) {
		img = enable;
	}

	/** HtmlUnit always loads frames. */
	public void setEnableIframe(boolean enable) {
	}

	/** Loads the page; true when it was loaded, whatever its HTTP status. */
	public boolean navigator(String url) {
		WebClientOptions o = client.getOptions();
		o.setJavaScriptEnabled(js && !setting.notRenderPage);
		o.setCssEnabled(css && !setting.notRenderPage);
		o.setDownloadImages(img && !setting.notRenderPage);
		o.setRedirectEnabled(false); // the downloader follows them
		o.setThrowExceptionOnFailingStatusCode(false);
		o.setThrowExceptionOnScriptError(false);
		o.setPrintContentOnFailingStatusCode(false);
		client.setWebConnection(new WebConnection() {
			public WebResponse getResponse(WebRequest req) throws IOException {
				return download(req);
			}

			public void close() {
			}
		});
		try {
			Page p = client.getPage(url);
			if (ajax)
				client.waitForBackgroundJavaScript(setting.timeout);
			if (p instanceof HtmlPage)
				htmlTree = (HtmlPage) p;
			return true;
		} catch (Exception e) {
			logger.warn("page not loaded: " + url + ": " + e);
			return false;
		}
	}

	private WebResponse download(WebRequest req) throws IOException {
		String url = req.getUrl().toExternalForm();
		HttpDownLoaderImpl d = new HttpDownLoaderImpl();
		synchronized (downloaded) {
			if (stopped)
				throw new IOException("browser stopped");
			// filtered resources are left out as empty ones; the page itself never is
			if (!downloaded.isEmpty() && (setting.notRenderPage || !setting.isWanted(url)))
				return new StringWebResponse("", req.getUrl());
			downloaded.add(d.getData());
		}
		HttpUtil.mockFireFox(d);
		for (Map.Entry<String, String> h : req.getAdditionalHeaders().entrySet())
			if (!h.getKey().equalsIgnoreCase("Accept-Encoding") && !h.getKey().equalsIgnoreCase("Accept-Language"))
				d.setRequestHeadParam(h.getKey(), h.getValue());
		for (Map.Entry<String, String> h : setting.headers.entrySet())
			d.setRequestHeadParam(h.getKey(), h.getValue());
		d.setMaxRedirectTimes(setting.autoRedirectMaxTimes);
		d.setMaxKeepByteLen(setting.maxKeepBytes);
		d.setTimeout(setting.timeout);
		if (setting.user != null)
			d.setUserAuthentication(setting.user, setting.passwrod);
		DownloadUrl du = new DownloadUrl(url);
		if (req.getHttpMethod() == HttpMethod.POST)
			du.setPostData(req.getRequestBody());
		long start = System.currentTimeMillis();
		try {
			d.download(du);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		DownloadedData data = d.getData();
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> h : data.getRespHeaders().entrySet())
			if (!h.getKey().equalsIgnoreCase("Content-Encoding") && !h.getKey().equalsIgnoreCase("Content-Length"))
				headers.add(new NameValuePair(h.getKey(), h.getValue()));
		if (!url.equals(data.getRealUrl()))
			req.setUrl(new URL(data.getRealUrl()));
		return new WebResponse(new WebResponseData(data.getData(), data.getStatusCode(), "", headers), req,
				System.currentTimeMillis() - start);
	}

	/** Ends the page: no more downloads, scripts or timers. It may be called more than once. */
	public void stop() {
		synchronized (downloaded) {
			if (stopped)
				return;
			stopped = true;
		}
		try {
			client.close();
		} catch (Exception e) {
			logger.warn("closing the browser: " + e);
		}
	}

	/** The downloads so far, in request order; the main document first, finished or not. */
	public List<DownloadedData> getDownloadedData() {
		synchronized (downloaded) {
			return new ArrayList<DownloadedData>(downloaded);
		}
	}

	/** Always null: a page the document navigates to is loaded by this browser. */
	public Browser getJumpToBrowser() {
		return null;
	}

	/** Always null: frames are loaded by this browser. */
	public List<Browser> getIframeBrowsers() {
		return null;
	}

	/** The loaded page's DOM, null when it was not loaded or is no HTML page. */
	public Node getHtmlTree() {
		return htmlTree;
	}
}

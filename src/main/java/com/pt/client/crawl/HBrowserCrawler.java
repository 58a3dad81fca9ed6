/*
 * Loads a page in a Browser with scripts, Ajax, styles, images and frames enabled, under a
 * 60-second limit, and turns what it fetched into a CDNPageReportData plus a list of links found
 * in the page. download drives everything: it runs the navigation on a worker thread, gathers the
 * downloaded resources, and fills timings and per-resource items through CDNActionUtil. It then
 * collects links twice, through NodeUtil.getHtmlSubUrl and through the recursive extractUrl walk,
 * and merge joins the two lists in order without duplicates.
 */
package com.pt.client.crawl;

import com.hongganju.communication.data.reportData.CDNPageReportData;
import com.hongganju.communication.data.reportData.PageItem;
import com.pt.client.conf.ErrorCodeDef;
import com.pt.client.net.tool.DnsServers;
import com.pt.client.task.action.CDNActionUtil;
import com.pt.http.DataCollector;
import com.pt.http.TimeCollector;
import com.pt.http.download.DownloadedData;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lotus.alg.dom.NodeUtil;
import lotus.alg.lang.Pair;
import lotusroots.algorithms.util.LogUtil;

import lotusroots.browser.Browser;
import lotusroots.browser.DownloadSetting;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HBrowserCrawler {
	/**
	 * Written by the navigation thread; startTime and endTime hold System.nanoTime values taken
	 * around navigator.
	 */
	private static class BrowserResult {
		public long startTime;
		public long endTime;
		public boolean ret;
	}

	public Pair<CDNPageReportData, List<String>> download(final String url)
			throws Exception {
		Pair<CDNPageReportData, List<String>> ret = new Pair<CDNPageReportData, List<String>>();
		final CDNPageReportData respData = new CDNPageReportData();
		ret.first = respData;
		DownloadSetting setting = new DownloadSetting();
		// Passes a 500000-byte keep limit to the browser; TimeCollector and DataCollector are
		// reached through static calls, so they are reset before each run.
		setting.setMaxKeepBytes(500000);
		TimeCollector.reset();
		DataCollector.getInstance().reset();
		final Browser b = new Browser(setting);
		b.setEnableJs(true);
		b.setEnableAjax(true);
		b.setEnableCss(true);
		b.setEnableImg(true);
		b.setEnableIframe(true);
		final BrowserResult bresult = new BrowserResult();
		// Navigation runs on its own thread so the loop below can enforce the time limit while the
		// caller waits.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				bresult.startTime = System.nanoTime();
				bresult.ret = b.navigator(url);
				bresult.endTime = System.nanoTime();
			}
		});
		t.start();
		// Polls every 30 ms; past 60000 ms of wall-clock time it records the end time, stops the
		// browser, ends the thread with Thread.stop, marks the report TIME_OUT and leaves the
		// loop, after which processing goes on with whatever was downloaded.
		long endTime = System.currentTimeMillis() + 60000;
		while (t.isAlive()) {
			if (System.currentTimeMillis() > endTime) {
				bresult.endTime = System.nanoTime();
				b.stop();
				t.stop();
				respData.setURL(url);
				respData.setErrorCode(ErrorCodeDef.TIME_OUT);
				break;
			} else {
				try {
					Thread.sleep(30);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// stop runs on every path, also after a normal finish.
		b.stop();
		// Resources come from the main browser, then each browser it jumped to in turn, then the
		// main browser's iframe browsers, so index 0 is the main browser's first download; an
		// empty result makes es.get(0) throw IndexOutOfBoundsException.
		List<DownloadedData> es = new ArrayList<DownloadedData>();
		Browser tmp = b;
		while (tmp != null) {
			es.addAll(tmp.getDownloadedData());
			tmp = tmp.getJumpToBrowser();
		}
		List<Browser> browsers = b.getIframeBrowsers();
		if (browsers != null) {
			for (Browser browser : browsers) {
				es.addAll(browser.getDownloadedData());
			}
		}
		DownloadedData mainPage = es.get(0);
		CDNActionUtil.fillData(respData, mainPage);
		// Nanosecond differences are divided by 1e9 and stored as strings in seconds, e.g.
		// 2500000000 ns gives "2.5"; the additional and other times run from the main page's
		// first-byte and end points to the end of navigation.
		respData.setAdditionalDataTime(((bresult.endTime - mainPage
				.getFirstBytesTimePoint()) / 1000000000.0f)
				+ "");
		respData.setOtherBytesTime(((bresult.endTime - mainPage
				.getEndTimePoint()) / 1000000000.0f)
				+ "");
		respData.setTotalDownLoadTime(((bresult.endTime - bresult.startTime) / 1000000000.0f)
				+ "");

		
		// Keeps only the first resource per URL and skips URLs shorter than four characters;
		// netbytes sums socket input bytes of the kept resources only, and the object count leaves
		// out one item, the main page when it is kept first.
		Set<String> occuredUrls = new HashSet<String>();
		List<PageItem> items = new ArrayList<PageItem>();
		long netbytes = 0;
		for (int index = 0; index < es.size(); index++) {
			if (es.get(index).getUrl().getUrl().length() >= 4)
				if (!occuredUrls.contains(es.get(index).getUrl().getUrl())) {
					occuredUrls.add(es.get(index).getUrl().getUrl());
					PageItem item = new PageItem();
					item.setErrorCode(ErrorCodeDef.OK);
					CDNActionUtil.fillData(item,es.get(index));
					netbytes += es.get(index).getSocketInputBytes();
					items.add(item);
				}
		}
		respData.setNetwordBytes(netbytes+"");
		respData.setItems(items);
		respData.setPageObjectNum((items.size() - 1)+"");

		Node root = b.getHtmlTree();
		List<String> list1 = NodeUtil.getHtmlSubUrl(new URL(url), root, true,
				true, true, false);
		int p = url.lastIndexOf("/");
		String url2 = url + "/";
		if (p > url.indexOf("//") + 1) {
			url2 = url.substring(0, p + 1);
		}
		List<String> list2 = extractUrl(root, url2);
		// Links from NodeUtil come first, then those from extractUrl, with duplicates removed.
		ret.second = merge(list1, list2);
		URL url0 = null;
		try {
			url0 = new URL(url);
		} catch (Exception e) {
			respData.setErrorCode(ErrorCodeDef.URL_ERROR);
			respData.setErrorDescription(LogUtil.getErrorMessage(e));
			return ret;
		}
		// The host is resolved through DnsServers, and the protocol is the URL scheme such as
		// http.
		respData.setPOPIP(DnsServers.getIp(url0.getHost()));
		respData.setProtocolType(url0.getProtocol());
		return ret;
	}

	// merge
	private List<String> merge(List<String> list1, List<String> list2) {
		// Order-preserving union: the map serves only as a seen-set, so the first occurrence of
		// each string keeps its place.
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

	// 從一個網頁中遍歷所有超鏈接
	private List<String> extractUrl(Node root, String url) {
		List<String> list = new ArrayList<String>();
		extractUrl(root, list, url);
		return list;
	}

	// 提取url
	private void extractUrl(Node node, List<String> list, String url) {
		// Depth-first walk over node and all its descendants, appending the resolved href of every
		// a or A element in document order.
		if (node == null) {
			return;
		}
		if (node.getNodeName().equals("a") || node.getNodeName().equals("A")) {
			NamedNodeMap map = node.getAttributes();
			String value = null;
			Node n = map.getNamedItem("HREF");
			if (n != null)
				value = n.getNodeValue();
			// When both HREF and href are present, href wins because it is read second; values
			// starting with '#' after trimming are skipped.
			n = map.getNamedItem("href");
			if (n != null)
				value = n.getNodeValue();
			if (value != null && !value.trim().startsWith("#")) {// 有可能出現類似<a href="#up"><img src="
																	// style="display
																	// none;"></a>
				String fullUrl = value.trim();
				if (fullUrl.startsWith("/")) {
					String prefix = url;
					int p = fullUrl.startsWith("//") ? url.indexOf("//") : url.indexOf("/", url.indexOf("//") + 2);
					if (p > 0) {
						prefix = url.substring(0, p);
					}
					fullUrl = prefix + fullUrl;

				} else {
					if (fullUrl.startsWith("http://")
							|| fullUrl.startsWith("https://")) {

					} else {
						fullUrl = url + fullUrl;
					}
				}
				list.add(fullUrl);
			}
		}
		NodeList childs = node.getChildNodes();
		if (childs == null) {
			return;
		}
		for (int i = 0; i < childs.getLength(); i++) {
			Node child = childs.item(i);
			extractUrl(child, list, url);
		}

	}

	/**
	 * Runs one download against a fixed address and prints the report and the link list.
	 */
	public static void main(String[] args) throws Exception {
		HBrowserCrawler c = new HBrowserCrawler();
		Pair<CDNPageReportData, List<String>> data = c
				.download("http://portal.example/group/solution/qyjz/MobilePortal/solution/qyjz/index.do?method=enterInfo");
		System.out.println(LogUtil.toString(data));
	}

}

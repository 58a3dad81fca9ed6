/*
 * Downloads one URL with a plain HTTP downloader and fills a single-URL report from the response,
 * adding the DNS server, the resolved IP of the host and the URL scheme.
 */
package com.pt.client.crawl;

import com.hongganju.communication.data.reportData.CDNSingleURLReportData;
import com.pt.client.net.tool.DnsServers;
import com.pt.client.task.action.CDNActionUtil;
import com.pt.http.download.DownloadUrl;
import com.pt.http.download.HttpDownLoader;
import com.pt.http.download.HttpDownLoaderImpl;
import com.pt.http.download.HttpUtil;

import java.net.URL;

import lotusroots.algorithms.util.LogUtil;

public class SimpleCrawler {
	public static CDNSingleURLReportData downloadSingle(String url)
			throws Exception {
		CDNSingleURLReportData ret = new CDNSingleURLReportData();
		DownloadUrl du = new DownloadUrl(url);
		HttpDownLoader d = new HttpDownLoaderImpl();
		// HttpUtil.mockFireFox presets the downloader first; it then follows redirects, makes no
		// retries and keeps up to 500000 bytes.
		HttpUtil.mockFireFox(d);
		d.setIsAutoRedirect(true);
		d.setMaxRetryTimes(0);
		d.setMaxKeepByteLen(500000L);
		d.download(du);
		CDNActionUtil.fillData(ret, d.getData());
		// The URL is parsed again only to take its host for the DNS lookups and its scheme for the
		// protocol field.
		URL u = new URL(url);
		ret.setDNS_IP(DnsServers.getValidDns(u.getHost()));
		ret.setPOPIP(DnsServers.getIp(u.getHost()));
		ret.setProtocolType(u.getProtocol());
		return ret;
	}

	public static void main(String[] args) throws Exception {
		// Sample run that downloads one public page and prints the filled report.
		CDNSingleURLReportData d1 = SimpleCrawler.downloadSingle("http://www.qq.com");
		System.out.println(LogUtil.toString(d1));
	}
}

/*
 * Sets a fixed group of browser request headers on a downloader, each one replacing any earlier
 * value of that name.
 */
package com.pt.http.download;

public class HttpUtil {
	/** Sets the request headers of a Firefox 3.6 on Windows 7. */
	public static void mockFireFox(HttpDownLoader d) {
		d.setRequestHeadParam("User-Agent",
				"Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.3) Gecko/20100401 Firefox/3.6.3");
		d.setRequestHeadParam("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		d.setRequestHeadParam("Accept-Language", "zh-cn,zh;q=0.5");
		// Asks for compressed bodies, which HttpDownLoaderImpl decodes itself.
		d.setRequestHeadParam("Accept-Encoding", "gzip,deflate");
		d.setRequestHeadParam("Accept-Charset", "GB2312,utf-8;q=0.7,*;q=0.7");
		d.setRequestHeadParam("Keep-Alive", "115");
		d.setRequestHeadParam("Connection", "keep-alive");
	}
}

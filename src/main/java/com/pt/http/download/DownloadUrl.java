package com.pt.http.download;

/**
 * A URL to download, kept as given; it is parsed only when downloaded. A post body makes it a POST.
 */
public class DownloadUrl {
	private final String url;
	/**
	 * null means the URL is fetched with GET.
	 */
	private String postData;

	public DownloadUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/** The scheme in lower case, e.g. "http" or "https"; null when the URL has none. */
	public String getProcotol() {
		int p = url.indexOf(':');
		return p > 0 ? url.substring(0, p).toLowerCase() : null;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}
}

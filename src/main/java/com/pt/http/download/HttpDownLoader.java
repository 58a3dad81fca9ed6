package com.pt.http.download;

public interface HttpDownLoader {
	/**
	 * When false, a redirect response is kept as the result and not followed.
	 */
	void setIsAutoRedirect(boolean isAutoRedirect);

	/** Redirects followed at most; the default is 10. */
	void setMaxRedirectTimes(int times);

	/** Extra attempts after an I/O failure; the default is 0. */
	void setMaxRetryTimes(int times);

	/** Body bytes kept in the DownloadedData; the rest is read, counted and dropped. */
	void setMaxKeepByteLen(long len);

	/**
	 * The credentials are offered to any host, port and realm that asks for them.
	 */
	void setUserAuthentication(String user, String password);

	/** Sets a request header, replacing one of the same name. */
	void setRequestHeadParam(String name, String value);

	void setDownloadEventListener(IHttpDownloadEventListener listener);

	/** Records a failure in getData() and throws it. An HTTP error status is not a failure. */
	void download(DownloadUrl url) throws Exception;

	/**
	 * Wraps the string in a DownloadUrl.
	 */
	void download(String url) throws Exception;

	/** The result, there from construction on. */
	DownloadedData getData();
}

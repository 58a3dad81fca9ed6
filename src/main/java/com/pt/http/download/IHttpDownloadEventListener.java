package com.pt.http.download;

/** Events of one download, all on the download thread. */
public interface IHttpDownloadEventListener {
	/** The response headers are in; the body is about to be read. */
	void start(DownloadedData data, EnumDataType dataType);

	/** Before each redirect is followed; false keeps the redirect response as the result. */
	boolean redirect(DownloadUrl url);

	/** Each chunk of the body as read from the network (before gzip decoding). */
	void receive(DownloadedData data, byte[] buffer, int count);

	/**
	 * Called once with the failure's toString() just before download throws; complete still
	 * follows.
	 */
	void error(DownloadedData data, String hint);

	/** Always last, whether the download succeeded or not. */
	void complete(DownloadedData data);
}

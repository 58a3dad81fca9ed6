/*
 * Keeps one HttpClient with a cookie store for its lifetime, so cookies set by any response go
 * with every later get or post. Both calls run through execute, which reads the whole body as a
 * string and closes the response.
 */
package com.pt.nt.probe.fetion;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP会话：保存服务器下发的cookie，后续请求都带上
 */
public class HttpSession {

	private CloseableHttpClient client;

	public HttpSession() {
		// Connect and read timeouts of 30 seconds for every request.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(30000).setSocketTimeout(30000).build();
		client = HttpClients.custom().setDefaultCookieStore(new BasicCookieStore()).setDefaultRequestConfig(config).build();
	}

	/**
	 * GET，返回页面内容
	 */
	public String get(String url) throws SocketTimeoutException, ClientProtocolException, IOException {
		return execute(new HttpGet(url));
	}

	/**
	 * POST表单（a=1&b=2），referer为null时不带Referer头，返回页面内容
	 */
	public String post(String url, String formBody, String referer) throws SocketTimeoutException, ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		if (referer != null)
			post.setHeader("Referer", referer);
		post.setEntity(new StringEntity(formBody, ContentType.create("application/x-www-form-urlencoded", "UTF-8")));
		return execute(post);
	}

	private String execute(HttpUriRequest request) throws IOException {
		CloseableHttpResponse response = client.execute(request);
		try {
			// UTF-8 applies only when the response names no charset; an error status still returns
			// its body and does not throw.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// Closing in finally releases the connection even when reading the body fails.
			response.close();
		}
	}
}

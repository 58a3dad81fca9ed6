/*
 * Runs one HTTP GET or POST per download call on a client built fresh for that call. Hooks in name
 * lookup, socket creation, TLS layering, request sending and the redirect choice write timestamps
 * into a TimeCollector.Times record and add socket reads to an AtomicLong from DataCollector.
 * download copies the status, the joined headers, the last redirect location and a capped body
 * prefix into the one DownloadedData, then decodes that prefix and, for text types, turns it into
 * a string. Its finally block calls collect, which turns the record into millisecond durations.
 * The setters take effect at the next download, because build reads the fields then.
 */
package com.pt.http.download;

import com.pt.http.DataCollector;
import com.pt.http.HostSetting;
import com.pt.http.TimeCollector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpClientConnection;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.DnsResolver;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.ssl.SSLContexts;
import org.apache.log4j.Logger;

/**
 * Downloads one URL with HttpClient 4.5 on a client and connection of its own, so each download
 * measures its own name lookup, connect and handshake. The resolver (HostSetting first), the
 * counting sockets and the request executor mark the phases into the thread's TimeCollector record
 * and the raw bytes into DataCollector; collectTime turns them into the DownloadedData. gzip and
 * deflate are decoded here, so receive() and fullDataLen see the bytes as sent.
 */
public class HttpDownLoaderImpl implements HttpDownLoader {
	static Logger logger = Logger.getLogger(HttpDownLoaderImpl.class);
	/**
	 * Captures a meta tag's charset name in any letter case; <meta charset="gb2312"> and
	 * content="text/html; charset=utf-8" both yield the name after the equals sign.
	 */
	static final Pattern META_CHARSET = Pattern.compile("<meta[^>]+charset\\s*=\\s*[\"']?([\\w.:-]+)",
			Pattern.CASE_INSENSITIVE);

	private boolean autoRedirect = true;
	private int maxRedirectTimes = 10;
	private int maxRetryTimes = 0;
	/**
	 * With this default, a 2,000,000-byte body still adds 2,000,000 to fullDataLen, but only its
	 * first 500,000 bytes are kept; zero or less keeps nothing.
	 */
	private long maxKeepByteLen = 500000;
	/**
	 * build uses this value three times: as the connect timeout, the read timeout of each request
	 * and the SO_TIMEOUT of the sockets.
	 */
	private int timeout = 30000;
	private String user, password;
	/**
	 * Keys compare without letter case, so User-Agent and user-agent are one entry; download sends
	 * the headers in this sorted order.
	 */
	private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private IHttpDownloadEventListener listener;
	/**
	 * Every download call fills this same instance in place, and getData hands it out.
	 */
	private final DownloadedData data = new DownloadedData();

	public void setIsAutoRedirect(boolean isAutoRedirect) {
		this.autoRedirect = isAutoRedirect;
	}

	public void setMaxRedirectTimes(int times) {
		this.maxRedirectTimes = times;
	}

	public void setMaxRetryTimes(int times) {
		this.maxRetryTimes = times;
	}

	public void setMaxKeepByteLen(long len) {
		this.maxKeepByteLen = len;
	}

	public void setUserAuthentication(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void setRequestHeadParam(String name, String value) {
		// On an existing key of this case-insensitive map, put would keep the old spelling of the
		// name; removing first makes the latest spelling the one that is sent.
		headers.remove(name);
		headers.put(name, value);
	}

	public void setDownloadEventListener(IHttpDownloadEventListener listener) {
		this.listener = listener;
	}

	/** Connect and read timeout in ms, 30000 unless set. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public DownloadedData getData() {
		return data;
	}

	public void download(String url) throws Exception {
		download(new DownloadUrl(url));
	}

	public void download(DownloadUrl url) throws Exception {
		// Set before build, so a failure while building the client still leaves a start time; it
		// is set again once the client exists.
		data.url = url;
		data.startTime = System.currentTimeMillis();
		// The resolver, socket and executor hooks built below write into this record, and collect
		// reads it in finally.
		final TimeCollector.Times times = TimeCollector.begin();
		// Every byte read from this download's sockets is added here, and the final count becomes
		// socketInputBytes.
		final AtomicLong bytes = DataCollector.getInstance().begin();
		CloseableHttpClient client = null;
		try {
			client = build(times, bytes);
			// the measurement starts with the request, not with setting up the client
			data.startTime = System.currentTimeMillis();
			times.start = System.nanoTime();
			HttpRequestBase req;
			// A non-null post body makes a POST whose entity is that string in UTF-8; otherwise
			// the request is a GET.
			if (url.getPostData() == null) {
				req = new HttpGet(url.getUrl());
			} else {
				HttpPost post = new HttpPost(url.getUrl());
				post.setEntity(new StringEntity(url.getPostData(), "UTF-8"));
				req = post;
			}
			for (Map.Entry<String, String> h : headers.entrySet())
				req.setHeader(h.getKey(), h.getValue());
			// A fresh context, so getRedirectLocations lists only the hops of this request.
			HttpClientContext ctx = HttpClientContext.create();
			CloseableHttpResponse resp = client.execute(req, ctx);
			data.statusCode = resp.getStatusLine().getStatusCode();
			synchronized (data.respHeaders) {
				// Repeated header names are joined, e.g. Set-Cookie a=1 and Set-Cookie b=2 become
				// "a=1, b=2".
				for (Header h : resp.getAllHeaders()) {
					String old = data.respHeaders.get(h.getName());
					data.respHeaders.put(h.getName(), old == null ? h.getValue() : old + ", " + h.getValue());
				}
			}
			List<URI> hops = ctx.getRedirectLocations();
			// realUrl changes only when at least one redirect was followed, and then holds the
			// last location as HttpClient resolved it.
			if (hops != null && !hops.isEmpty())
				data.realUrl = hops.get(hops.size() - 1).toString();
			String type = data.getRespHeader("Content-Type");
			EnumDataType dt = EnumDataType.of(type);
			if (listener != null)
				listener.start(data, dt);
			ByteArrayOutputStream kept = new ByteArrayOutputStream();
			HttpEntity entity = resp.getEntity();
			if (entity != null) {
				InputStream in = entity.getContent();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) >= 0) {
					data.fullDataLen += n;
					// Only the room left is copied: with maxKeepByteLen 500000, kept at 495000 and
					// an 8192-byte chunk, 5000 bytes are written and later chunks are skipped.
					if (kept.size() < maxKeepByteLen)
						kept.write(buf, 0, (int) Math.min(n, maxKeepByteLen - kept.size()));
					if (listener != null && n > 0)
						listener.receive(data, buf, n);
				}
			}
			// Marked before decoding and string conversion, so that work falls outside totalTime
			// and respRestTime.
			times.end = System.nanoTime();
			// Decoding runs on the kept prefix only, so a gzip stream cut at the limit yields as
			// much as could be inflated.
			data.data = decode(kept.toByteArray(), data.getRespHeader("Content-Encoding"));
			// A string is built for every type except IMAGE and OTHER; for OTHER, only when
			// Content-Type is missing or contains xml or json, matched in the letter case as sent.
			if (dt != EnumDataType.IMAGE && (dt != EnumDataType.OTHER || type == null || type.contains("xml")
					|| type.contains("json"))) {
				DownloadedData.StringData s = new DownloadedData.StringData();
				// The charset is looked for in the decoded bytes, so a meta tag inside a gzip body
				// can still be found.
				s.StrData = new String(data.data, charset(data.data, type));
				data.strData = s;
			}
			// Closing the response and client is timed as closeConnTime; client is nulled so that
			// finally does not close it again.
			times.closeStart = System.nanoTime();
			resp.close();
			client.close();
			client = null;
			times.closeEnd = System.nanoTime();
		} catch (Exception e) {
			// HttpClient's timeouts are no SocketExceptions; the callers classify by SocketException
			// and its "timed out" message.
			Exception ex = e;
			// Only the two timeout types are rewrapped, with the HttpClient exception kept as the
			// cause; any other exception is recorded and rethrown unchanged.
			if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
				ex = new SocketException(e instanceof ConnectTimeoutException ? "Connection timed out"
						: "Read timed out");
				ex.initCause(e);
			}
			data.setError(ex);
			if (listener != null)
				listener.error(data, ex.toString());
			throw ex;
		} finally {
			// client is non-null here only when something failed before the close above; a failure
			// while closing is dropped, so the first exception is the one that propagates.
			if (client != null) {
				try {
					client.close();
				} catch (IOException e) {
				}
			}
			// Runs on success and on failure, so a failed download still reports the phases it
			// reached and the bytes read so far.
			collect(times, bytes.get(), data);
			if (listener != null)
				listener.complete(data);
		}
	}

	/**
	 * Fills data's durations, time points and byte count from the last download record of that
	 * thread; an unfinished download is measured up to now.
	 */
	public static void collectTime(long threadId, DownloadedData data) {
		collect(TimeCollector.get(threadId), DataCollector.getInstance().getInput(threadId), data);
	}

	static void collect(TimeCollector.Times t, long bytes, DownloadedData data) {
		data.socketInputBytes = bytes;
		if (t == null)
			return;
		// t.end stays 0 until download has read the whole body, e.g. when collectTime is called
		// from another thread mid-transfer.
		long end = t.end > 0 ? t.end : System.nanoTime();
		data.dnsTime = ms(t.dnsStart, t.dnsEnd);
		data.connTime = ms(t.connStart, t.connEnd);
		data.sslShakeTime = ms(t.sslStart, t.sslEnd);
		data.reqSentTime = ms(t.reqStart, t.reqEnd);
		data.redirectTimes = t.redirects;
		// Spans from the request start to the last redirect decision, e.g. a start at 0 ms and a
		// second redirect decided at 120 ms give 120.
		data.redirectTime = t.redirects > 0 ? ms(t.start, t.redirectEnd) : 0;
		// Measured from the request start, so it includes lookup, connect, handshake, sending and
		// any redirects; doSendRequest clears firstByte for each request, so the value belongs to
		// the last request sent.
		data.respFirstTime = ms(t.start, t.firstByte);
		data.respRestTime = ms(t.firstByte, end);
		data.closeConnTime = ms(t.closeStart, t.closeEnd);
		data.totalTime = ms(t.start, end);
		// Both values are System.nanoTime readings, comparable only with other nanoTime values and
		// not with wall-clock time.
		data.firstBytesTimePoint = t.firstByte;
		data.endTimePoint = end;
	}

	private static long ms(long from, long to) {
		// A phase that was never reached has 0 in from or to and gives 0; otherwise nanoseconds
		// are truncated, e.g. 2,999,999 ns gives 2 ms.
		return from > 0 && to > from ? (to - from) / 1000000 : 0;
	}

	private CloseableHttpClient build(final TimeCollector.Times times, final AtomicLong bytes) {
		DnsResolver dns = new DnsResolver() {
			public InetAddress[] resolve(String host) throws UnknownHostException {
				times.dnsStart = System.nanoTime();
				String pinned = HostSetting.get(host);
				// A name from HostSetting replaces the host for the lookup only; the request still
				// names the original host.
				InetAddress[] a = InetAddress.getAllByName(pinned != null ? pinned : host);
				times.dnsEnd = System.nanoTime();
				return a;
			}
		};
		ConnectionSocketFactory plain = new PlainConnectionSocketFactory() {
			public Socket createSocket(HttpContext context) {
				// Returns an unconnected counting socket, which the superclass's connectSocket
				// then connects, so the socket's reads are counted.
				return countingSocket(times, bytes);
			}

			public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host,
					InetSocketAddress remote, InetSocketAddress local, HttpContext context) throws IOException {
				times.connStart = System.nanoTime();
				Socket s = super.connectSocket(connectTimeout, sock, host, remote, local, context);
				times.connEnd = System.nanoTime();
				return s;
			}
		};
		// TLS is layered over the counting socket, so the encrypted bytes are counted.
		ConnectionSocketFactory ssl = new SSLConnectionSocketFactory(SSLContexts.createDefault()) {
			public Socket createSocket(HttpContext context) {
				return countingSocket(times, bytes);
			}

			public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host,
					InetSocketAddress remote, InetSocketAddress local, HttpContext context) throws IOException {
				// Only the start is marked here; the superclass connects and then calls
				// createLayeredSocket, which marks the end of the TCP connect.
				times.connStart = System.nanoTime();
				return super.connectSocket(connectTimeout, sock, host, remote, local, context);
			}

			public Socket createLayeredSocket(Socket sock, String target, int port, HttpContext context)
					throws IOException {
				// The TCP connect ends where the TLS handshake starts; the superclass performs the
				// handshake inside this call, so sslShakeTime spans it.
				times.connEnd = times.sslStart = System.nanoTime();
				Socket s = super.createLayeredSocket(sock, target, port, context);
				times.sslEnd = System.nanoTime();
				return s;
			}
		};
		// A single-connection manager wired to the counting factories and the resolver above; a
		// redirect to the same route can reuse its connection.
		BasicHttpClientConnectionManager cm = new BasicHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory> create().register("http", plain).register("https", ssl).build(),
				null, null, dns);
		cm.setSocketConfig(SocketConfig.custom().setSoTimeout(timeout).build());
		// With compression disabled, HttpClient adds no Accept-Encoding and does not decode the
		// entity. The retry handler retries up to maxRetryTimes, and its false argument means a
		// request that was fully sent is not resent.
		HttpClientBuilder b = HttpClients.custom().setConnectionManager(cm).disableContentCompression()
				.setRetryHandler(new DefaultHttpRequestRetryHandler(maxRetryTimes, false))
				.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(timeout)
						.setSocketTimeout(timeout).setRedirectsEnabled(autoRedirect).build())
				.setRequestExecutor(new HttpRequestExecutor() {
					protected HttpResponse doSendRequest(HttpRequest request, HttpClientConnection conn,
							HttpContext context) throws IOException, HttpException {
						times.reqStart = System.nanoTime();
						// Cleared for every request, each redirect hop included, so countingSocket
						// marks the first byte of this request's response.
						times.firstByte = 0;
						HttpResponse r = super.doSendRequest(request, conn, context);
						times.reqEnd = System.nanoTime();
						return r;
					}
				}).setRedirectStrategy(new DefaultRedirectStrategy() {
					public boolean isRedirected(HttpRequest request, HttpResponse response, HttpContext context)
							throws ProtocolException {
						// A redirect is followed only when it has a Location, HttpClient's default
						// rules accept it, fewer than maxRedirectTimes have been followed and any
						// listener agrees; with maxRedirectTimes 2, the third redirect response
						// becomes the result. The listener gets the Location value as sent, which
						// may be relative.
						Header loc = response.getFirstHeader("Location");
						if (loc == null || !super.isRedirected(request, response, context)
								|| times.redirects >= maxRedirectTimes
								|| listener != null && !listener.redirect(new DownloadUrl(loc.getValue())))
							return false;
						times.redirects++;
						times.redirectEnd = System.nanoTime();
						// the next hop may reuse the connection: then it has no lookup or connect
						times.dnsStart = times.dnsEnd = times.connStart = times.connEnd = 0;
						times.sslStart = times.sslEnd = 0;
						return true;
					}
				});
		if (user != null) {
			BasicCredentialsProvider cp = new BasicCredentialsProvider();
			// AuthScope.ANY offers the credentials to any host and realm that asks, redirect
			// targets included.
			cp.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));
			b.setDefaultCredentialsProvider(cp);
		}
		return b.build();
	}

	/** A socket counting the bytes it reads and marking the first one after the request. */
	private static Socket countingSocket(final TimeCollector.Times times, final AtomicLong bytes) {
		return new Socket() {
			public InputStream getInputStream() throws IOException {
				return new FilterInputStream(super.getInputStream()) {
					public int read() throws IOException {
						int c = super.read();
						count(c < 0 ? 0 : 1);
						return c;
					}

					public int read(byte[] b, int off, int len) throws IOException {
						int n = super.read(b, off, len);
						count(n);
						return n;
					}

					private void count(int n) {
						if (n <= 0)
							return;
						bytes.addAndGet(n);
						// Marked once per request and only after reqEnd is set, so bytes read
						// before the first request went out, such as the first TLS handshake, are
						// counted but do not mark firstByte.
						if (times.firstByte == 0 && times.reqEnd > 0)
							times.firstByte = System.nanoTime();
					}
				};
			}
		};
	}

	/** gzip or deflate content decoded as far as the kept bytes go. */
	private static byte[] decode(byte[] body, String encoding) {
		if (encoding == null || body.length == 0)
			return body;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = new ByteArrayInputStream(body);
			// Matched as a substring without letter case, so x-gzip counts as gzip; any other
			// encoding is returned as received.
			if (encoding.toLowerCase().contains("gzip"))
				in = new GZIPInputStream(in);
			else if (encoding.toLowerCase().contains("deflate"))
				in = new InflaterInputStream(in);
			else
				return body;
			// If the gzip header itself cannot be read, nothing has been written and an empty
			// array is returned.
			in.transferTo(out);
		} catch (IOException e) {
			// cut off at maxKeep: what was decoded is kept
		}
		return out.toByteArray();
	}

	/** From the Content-Type, else from a meta tag, else UTF-8. */
	private static Charset charset(byte[] body, String type) {
		String cs = null;
		int p = type == null ? -1 : type.toLowerCase().indexOf("charset=");
		if (p >= 0) {
			// Cuts the value at the next ';' after removing quotes, e.g. text/html; charset="GBK";
			// x=1 gives GBK.
			cs = type.substring(p + 8).replace("\"", "").split(";")[0].trim();
		} else {
			// Used only when there is no charset parameter: the first 4096 bytes are read as one
			// char per byte through ISO-8859-1, so the ASCII tag matches under any
			// ASCII-compatible encoding.
			Matcher m = META_CHARSET.matcher(new String(body, 0, Math.min(body.length, 4096),
					Charset.forName("ISO-8859-1")));
			if (m.find())
				cs = m.group(1);
		}
		try {
			// A null, illegal or unsupported name throws here, and UTF-8 is used instead.
			return Charset.forName(cs);
		} catch (Exception e) {
			return Charset.forName("UTF-8");
		}
	}
}

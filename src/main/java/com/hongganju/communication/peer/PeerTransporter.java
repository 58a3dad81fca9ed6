/*
 * Sends each request or test report to one fixed HTTP endpoint and returns the single object the
 * server answers with, cast to the type the calling method expects. Registration yields a
 * RegistRes and keep-alive a RecvCommand; the slow call, the restore call and every report call
 * yield an Ack. All public methods funnel into post, and the instance holds only the unchanging
 * target URL.
 */
package com.hongganju.communication.peer;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.hongganju.communication.data.Ack;
import com.hongganju.communication.data.KeepAliveReq;
import com.hongganju.communication.data.RecvCommand;
import com.hongganju.communication.data.RegistReq;
import com.hongganju.communication.data.RegistRes;
import com.hongganju.communication.data.reportData.CDNNetReportData;
import com.hongganju.communication.data.reportData.CDNPageReportData;
import com.hongganju.communication.data.reportData.CDNSingleURLReportData;
import com.hongganju.communication.data.reportData.DNSReportData;
import com.hongganju.communication.data.reportData.FlvReportData;
import com.hongganju.communication.data.reportData.LinkReportData;
import com.hongganju.communication.data.reportData.NetReportData;
import com.hongganju.communication.data.reportData.PageReportData;
import com.hongganju.communication.data.reportData.SingleURLReportData;
import com.hongganju.communication.data.reportData.TransactionReportData;
import com.hongganju.communication.data.reportData.nt.NTDHCPReportData;
import com.hongganju.communication.data.reportData.nt.NTFetionReportData;
import com.hongganju.communication.data.reportData.nt.NTInterconnectReportData;
import com.hongganju.communication.data.reportData.nt.NTMSNReportData;
import com.hongganju.communication.data.reportData.nt.NTPOP3ReportData;
import com.hongganju.communication.data.reportData.nt.NTPPPoEReportData;
import com.hongganju.communication.data.reportData.nt.NTPingReportData;
import com.hongganju.communication.data.reportData.nt.NTSMTPReportData;
import com.hongganju.communication.data.reportData.nt.NTTCPReportData;
import com.hongganju.communication.data.reportData.nt.NTTelnetReportData;
import com.hongganju.communication.data.reportData.nt.NTThroughputReportData;
import com.hongganju.communication.data.reportData.nt.NTTracerouteReportData;
import com.hongganju.communication.data.reportData.nt.NTUDPReportData;
import com.hongganju.communication.data.reportData.nt.NTVOIPReportData;

/**
 * Client side of the task server. Every call POSTs one Java-serialized object to the URL and reads
 * one Java-serialized object back (content type application/x-java-serialized-object). The slow
 * message is sent as Object[]{"slow", peerId}, the restore message as
 * Object[]{"restore", peerId, slowSeconds}. Each call opens its own connection, so one instance can
 * be shared by threads; the constructor does not touch the network.
 */
public class PeerTransporter {
	/**
	 * Gives 30 seconds to establish the connection; if that time runs out, post throws a
	 * SocketTimeoutException.
	 */
	private static final int CONNECT_TIMEOUT = 30000;
	/**
	 * Gives 60 seconds to each blocking read of the response, not to the whole exchange.
	 */
	private static final int READ_TIMEOUT = 60000;
	private final URL target;

	/**
	 * @param port -1 means the default port of the URL's scheme
	 */
	public PeerTransporter(String host, int port, String url) throws Exception {
		// Parsed only for its protocol, path and query; a malformed string or an unknown protocol
		// throws MalformedURLException here.
		URL u = new URL(url);
		// The url's host and port are replaced by the arguments, and any user info or fragment is
		// dropped because only getFile carries over; for example, port 8080 with a url path of
		// /task?x=1 targets the given host on 8080 at /task?x=1.
		this.target = new URL(u.getProtocol(), host, port, u.getFile());
	}

	/**
	 * Any reply other than a RegistRes ends in ClassCastException; a null reply passes the cast
	 * and is returned as null.
	 */
	public RegistRes sendRegist(RegistReq req) throws Exception {
		return (RegistRes) post(req);
	}

	public RecvCommand sendKeepAlive(KeepAliveReq req) throws Exception {
		return (RecvCommand) post(req);
	}

	public Ack sendSlowMessage(String peerId) throws Exception {
		return (Ack) post(new Object[] { "slow", peerId });
	}

	/**
	 * slowSeconds is autoboxed, so the server receives an Integer as element two of the array.
	 */
	public Ack sendRestoreMessage(String peerId, int slowSeconds) throws Exception {
		return (Ack) post(new Object[] { "restore", peerId, slowSeconds });
	}

	/**
	 * This method and each report method below differ only in the type they accept; the object
	 * goes to post unchanged and must be serializable, or writeObject throws
	 * NotSerializableException.
	 */
	public Ack sendDnsTestResult(DNSReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendLinkTestResult(LinkReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendNetTestResult(NetReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendTransactionTestResult(TransactionReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendSingleUrlTestResult(SingleURLReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendPageTestResult(PageReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendCDNNetTestResult(CDNNetReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendCDNSingleUrlTestResult(CDNSingleURLReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendCDNPageTestResult(CDNPageReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendFlvTestResult(FlvReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendNTPingTestResult(NTPingReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendNTTCPTestResult(NTTCPReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendNTUDPTestResult(NTUDPReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendNTTraceRouteTestResult(NTTracerouteReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendNTThroughputTestResult(NTThroughputReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendNTVOIPTestResult(NTVOIPReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendNTSMTPTestResult(NTSMTPReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendNTPOP3TestResult(NTPOP3ReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendNTPPPoETestResult(NTPPPoEReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendNTDHCPTestResult(NTDHCPReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendNTMSNTestResult(NTMSNReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendNTFetionTestResult(NTFetionReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendNTInterconnectTestResult(NTInterconnectReportData data) throws Exception {
		return (Ack) post(data);
	}

	public Ack sendNTTelnetTestResult(NTTelnetReportData data) throws Exception {
		return (Ack) post(data);
	}

	/**
	 * Makes one blocking round trip: it writes the serialized request, requires status 200 and
	 * reads back exactly one object. Every failure reaches the caller as an exception, and nothing
	 * is retried.
	 */
	private Object post(Object request) throws Exception {
		// The cast holds for http and https targets; any other protocol in the configured url
		// fails here with ClassCastException.
		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Without doOutput, getOutputStream would throw ProtocolException.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
			OutputStream os = conn.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			oos.writeObject(request);
			// Closing flushes the serialized bytes and ends the request body; it must come before
			// getResponseCode, which sends the request and waits for the status.
			oos.close();
			// Any status other than 200, including other 2xx codes such as 204, fails before the
			// body is read; the second getResponseCode call returns the cached code.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " from " + target);
			}
			// The constructor reads and checks the stream header, so an empty or non-serialized
			// body fails here with EOFException or StreamCorruptedException.
			ObjectInputStream ois = new ObjectInputStream(conn.getInputStream());
			try {
				// ClassNotFoundException follows if the class of the reply is not on this side's
				// classpath.
				return ois.readObject();
			} finally {
				ois.close();
			}
		} finally {
			// Releases the connection on every path, including a failed write or a non-200 status.
			conn.disconnect();
		}
	}
}

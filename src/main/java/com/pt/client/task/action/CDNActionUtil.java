/*
 * Turns raw download measurements and URL test tasks into CDN report objects, and parses delimited
 * text into key/value pairs. The fillData overloads copy a DownloadedData result into a single-URL
 * or page report. An exception is mapped to an error code, durations are divided by 1000, and
 * headers are flattened into one string. An HTTP status of 400 or more overrides the error code.
 * The fillDataUrlTest overloads parse the task URL, run optional ping, dig, traceroute and, for
 * the net task, port checks, and record the POP IP; because they read the report's current error
 * code, the caller must set that code first, and the page task's download step may already have
 * changed it.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.CDNNetTestTask;
import com.hongganju.communication.data.peerTask.CDNPageTestTask;
import com.hongganju.communication.data.peerTask.CDNSingleURLTestTask;
import com.hongganju.communication.data.reportData.CDNNetReportData;
import com.hongganju.communication.data.reportData.CDNPageReportData;
import com.hongganju.communication.data.reportData.CDNSingleURLReportData;
import com.hongganju.communication.data.reportData.PageItem;
import com.pt.client.conf.ErrorCodeDef;
import com.pt.client.net.tool.Dig;
import com.pt.client.net.tool.DnsServers;
import com.pt.client.net.tool.NetResult;
import com.pt.client.net.tool.Ping;
import com.pt.client.net.tool.Telnet;
import com.pt.client.net.tool.TraceRoute;
import com.pt.http.HostSetting;
import com.pt.http.download.DownloadedData;

import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lotusroots.algorithms.util.LogUtil;

import lotusroots.algorithms.common.Pair;

public class CDNActionUtil
{

	/**
	 * Fills a single-URL report from one download. If an error is present, it sets the code and
	 * description first; every timing, size and header field is filled whether or not the download
	 * failed.
	 */
	public static void fillData(CDNSingleURLReportData resp, DownloadedData data)
	{
		if (data.getError() != null) {
			Exception e = data.getError();
			e.printStackTrace();
			// Classification order: an unknown host is a DNS error. A SocketException is split by
			// its lowercased message: "reset" found after the first character gives CONN_RESET,
			// and otherwise "timed out" gives CONN_TIMEOUT. Any other exception, or a socket
			// message that is null or matches neither, falls back to the single-URL download
			// error.
			if (e instanceof UnknownHostException) {
				resp.setErrorCode(ErrorCodeDef.DNS_ERROR);
			}
			else if (e instanceof SocketException) {
				String msg = e.getMessage();
				if (msg != null) {
					msg = msg.toLowerCase();
					if (msg.indexOf("reset") > 0) {
						resp.setErrorCode(ErrorCodeDef.CONN_RESET);
					}
					else if (msg.indexOf("timed out") > 0) {
						resp.setErrorCode(ErrorCodeDef.CONN_TIMEOUT);
					}
					else {
						resp.setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_CDN_SINGLE_URL_DATA);
					}
				}
				else {
					resp.setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_CDN_SINGLE_URL_DATA);
				}
			}
			else {
				resp.setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_CDN_SINGLE_URL_DATA);
			}
			// The description is set for every exception type, after the code has been chosen.
			resp.setErrorDescription(LogUtil.getErrorMessage(e));
		}
		// Start time is copied unscaled, while each duration below is divided by 1000f and turned
		// into text, so a raw 1534 becomes "1.534".
		resp.setStartTime(data.getStartTime() + "");
		resp.setTotalDownLoadTime((data.getTotalTime() / 1000f) + "");
		resp.setDNSTime((data.getDnsTime() / 1000f) + "");
		resp.setConnectionTime((data.getConnTime() / 1000f) + "");
		resp.setSSLTime((data.getSslShakeTime() / 1000f) + "");
		resp.setRedirectTime((data.getRedirectTime() / 1000f) + "");
		resp.setRequestTime((data.getReqSentTime() / 1000f) + "");
		resp.setFirstByteTime((data.getRespFirstTime() / 1000f) + "");
		resp.setAdditionalDataTime((data.getRespRestTime() / 1000f) + "");
		// Set only when the total exceeds the first-byte time; e.g. a total of 2000 and a first
		// byte of 500 give "1.5", while equal values leave the field untouched.
		if (data.getTotalTime() > data.getRespFirstTime()) {
			resp.setOtherBytesTime(((data.getTotalTime() - data.getRespFirstTime()) / 1000f) + "");
		}

		resp.setRedirectNum(data.getRedirectTimes() + "");
		resp.setCloseConnectionTime((data.getCloseConnTime() / 1000f) + "");
		resp.setNetwordBytes(data.getSocketInputBytes() + "");
		resp.setContentBytes(data.getFullDataLen() + "");
		resp.setFileType(data.getRespHeader("Content-Type"));
		resp.setFileSize(data.getRespHeader("Content-Length"));
		resp.setHttpCode(data.getStatusCode() + "");
		resp.setURL(data.getUrl().getUrl());
		// Runs after the exception mapping, so a status such as 404 replaces any earlier code with
		// the text "404".
		if (data.getStatusCode() >= 400) {
			resp.setErrorCode(data.getStatusCode() + "");
		}
		// Each header becomes "Name:Value" followed by CRLF, in the map's iteration order, so two
		// headers give "A:1\r\nB:2\r\n".
		StringBuilder header = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter = data.getRespHeaders().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> en = iter.next();
			header.append(en.getKey()).append(':').append(en.getValue()).append("\r\n");
		}
		resp.setHttpHeader(header.toString());

	}

	/**
	 * Page items are filled by the shared ActionUtil routine, not by the CDN-specific mapping in
	 * this class.
	 */
	public static void fillData(PageItem resp, DownloadedData data)
	{
		ActionUtil.fillData(resp, data);

	}
	/**
	 * Same mapping as the single-URL version, but it falls back to the page download error, skips
	 * the additional-data time, and adds two fields: the main URL time, which equals the total
	 * time, and the protocol of the downloaded URL.
	 */
	public static void fillData(CDNPageReportData resp, DownloadedData data)
	{
		if (data.getError() != null) {
			Exception e = data.getError();
			e.printStackTrace();
			if (e instanceof UnknownHostException) {
				resp.setErrorCode(ErrorCodeDef.DNS_ERROR);
			}
			else if (e instanceof SocketException) {
				String msg = e.getMessage();
				if (msg != null) {
					msg = msg.toLowerCase();
					if (msg.indexOf("reset") > 0) {
						resp.setErrorCode(ErrorCodeDef.CONN_RESET);
					}
					else if (msg.indexOf("timed out") > 0) {
						resp.setErrorCode(ErrorCodeDef.CONN_TIMEOUT);
					}
					else {
						resp.setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_CDN_PAGE_DATA);
					}
				}
				else {
					resp.setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_CDN_PAGE_DATA);
				}
			}
			else {
				resp.setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_CDN_PAGE_DATA);
			}
			resp.setErrorDescription(LogUtil.getErrorMessage(e));
		}
		resp.setStartTime(data.getStartTime() + "");
		resp.setTotalDownLoadTime((data.getTotalTime() / 1000f) + "");
		resp.setDNSTime((data.getDnsTime() / 1000f) + "");
		resp.setConnectionTime((data.getConnTime() / 1000f) + "");
		resp.setSSLTime((data.getSslShakeTime() / 1000f) + "");
		resp.setRedirectTime((data.getRedirectTime() / 1000f) + "");
		resp.setRequestTime((data.getReqSentTime() / 1000f) + "");
		resp.setFirstByteTime((data.getRespFirstTime() / 1000f) + "");
		if (data.getTotalTime() > data.getRespFirstTime()) {
			resp.setOtherBytesTime(((data.getTotalTime() - data.getRespFirstTime()) / 1000f) + "");
		}
		resp.setRedirectNum(data.getRedirectTimes() + "");
		resp.setCloseConnectionTime((data.getCloseConnTime() / 1000f) + "");
		resp.setNetwordBytes(data.getSocketInputBytes() + "");
		resp.setContentBytes(data.getFullDataLen() + "");
		resp.setFileType(data.getRespHeader("Content-Type"));
		resp.setFileSize(data.getRespHeader("Content-Length"));
		resp.setHttpCode(data.getStatusCode() + "");
		resp.setURL(data.getUrl().getUrl());
		if (data.getStatusCode() >= 400) {
			resp.setErrorCode(data.getStatusCode() + "");
		}
		StringBuilder header = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter = data.getRespHeaders().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> en = iter.next();
			header.append(en.getKey()).append(':').append(en.getValue()).append("\r\n");
		}
		resp.setHttpHeader(header.toString());
		resp.setMainURLTime((data.getTotalTime() / 1000f) + "");
		resp.setProtocolType(data.getUrl().getProcotol());
	}

	/**
	 * @return true: need continue run.
	 */
	public static boolean fillDataUrlTest(CDNNetTestTask req, CDNNetReportData resp)
	{
		// Net variant. A malformed URL stops everything: the report gets URL_ERROR plus the
		// exception text, false is returned, and no other field is set.
		URL url = null;
		try {
			url = new URL(req.getURL());
		} catch (Exception e) {
			resp.setErrorCode(ErrorCodeDef.URL_ERROR);
			resp.setErrorDescription(LogUtil.getErrorMessage(e));
			return false;
		}
		String host = url.getHost();
		String protocol = url.getProtocol();
		// This variant has no checkDNS branch and always calls getValidDns() without the host.
		resp.setDNS_IP(DnsServers.getValidDns());
		resp.setCname(DnsServers.getCnames(host));
		// && binds tighter than ||, so option "2" always runs the probe, while option "1" runs it
		// only when the error code is no longer OK; either way a non-empty ping IP from the task
		// is required. E.g. option "1" with code OK skips the ping.
		if (("2".equals(req.getPingOption()) || "1".equals(req.getPingOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK)) && req.getPingIp() != null
				&& !req.getPingIp().isEmpty()) {
			NetResult ret = Ping.ping(req.getPingIp());
			resp.setPing(ret.getMsg());
			if (ret.isPassed()) {
				resp.setPingResult("1");
			}
			else {
				resp.setPingResult("0");
			}

		}

		// Dig follows the same option rule, querying the task's domain against the task's DNS
		// server with its extra parameters; passed is recorded as "1" and failed as "0".
		if (("2".equals(req.getNslookupOption()) || "1".equals(req.getNslookupOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK)) && req.getNslookupDomain() != null
				&& !req.getNslookupDomain().isEmpty()) {
			NetResult ret = Dig.dig(req.getNslookupDomain(), req.getNslookupDns(), req.getDigParam());
			resp.setNslookup(ret.getMsg());
			if (ret.isPassed()) {
				resp.setNslookupResult("1");
			}
			else {
				resp.setNslookupResult("0");
			}
		}

		// Traceroute follows the same rule and targets the task's IP, not the URL host.
		if (("2".equals(req.getTraceRouteOption()) || "1".equals(req.getTraceRouteOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK)) && req.getTracerouteIp() != null
				&& !req.getTracerouteIp().isEmpty()) {
			NetResult ret = TraceRoute.trace(req.getTracerouteIp());
			resp.setTraceroute(ret.getMsg());
			if (ret.isPassed()) {
				resp.setTracerouteResult("1");
			}
			else {
				resp.setTracerouteResult("0");
			}
		}

		// The port check runs whenever both IP and port are non-empty, regardless of options or
		// error code. A non-numeric port makes Integer.valueOf throw NumberFormatException out of
		// this method.
		if (req.getPortIp() != null && req.getPort() != null && !req.getPortIp().isEmpty()
				&& !req.getPort().isEmpty()) {
			NetResult ret = Telnet.telnet(req.getPortIp(), Integer.valueOf(req.getPort()));
			if (ret.isPassed()) {
				resp.setPort("1");
			}
			else {
				resp.setPort("0");
			}
		}

		// A host mapping registered in HostSetting takes precedence; only when none exists is the
		// host resolved through DnsServers.
		String popip = HostSetting.get(host);
		if (popip == null) {
			popip = DnsServers.getIp(host);
		}
		resp.setPOPIP(popip);
		resp.setURL(req.getURL());
		resp.setProtocolType(protocol);

		return true;
	}

	/**
	 * Single-URL variant. The resolver lookup includes the host when checkDNS is "true" in any
	 * letter case, ping and traceroute target the URL host rather than task-supplied addresses,
	 * and there is no port check.
	 */
	public static boolean fillDataUrlTest(CDNSingleURLTestTask req, CDNSingleURLReportData resp)
	{
		URL url = null;
		try {
			url = new URL(req.getURL());
		} catch (Exception e) {
			resp.setErrorCode(ErrorCodeDef.URL_ERROR);
			resp.setErrorDescription(LogUtil.getErrorMessage(e));
			return false;
		}
		String host = url.getHost();
		String protocol = url.getProtocol();
		if ("true".equalsIgnoreCase(req.getCheckDNS())) {
			resp.setDNS_IP(DnsServers.getValidDns(host));
		}
		else {
			resp.setDNS_IP(DnsServers.getValidDns());
		}
		resp.setCname(DnsServers.getCnames(host));
		// Same option rule as the net variant, but no address field is needed because the URL host
		// is always available.
		if (("2".equals(req.getPingOption()) || "1".equals(req.getPingOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK))) {
			NetResult ret = Ping.ping(host);
			resp.setPing(ret.getMsg());
			if (ret.isPassed()) {
				resp.setPingResult("1");
			}
			else {
				resp.setPingResult("0");
			}

		}

		if (("2".equals(req.getNslookupOption()) || "1".equals(req.getNslookupOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK))) {
			// With no nslookup domain in the task, dig falls back to the URL host alone, without
			// the task's DNS server or parameters.
			NetResult ret = null;
			if (req.getNslookupDomain() != null && !req.getNslookupDomain().isEmpty()) {
				ret = Dig.dig(req.getNslookupDomain(), req.getNslookupDns(), req.getDigParam());
			}
			else {
				ret = Dig.dig(host);
			}
			resp.setNslookup(ret.getMsg());
			if (ret.isPassed()) {
				resp.setNslookupResult("1");
			}
			else {
				resp.setNslookupResult("0");
			}
		}

		if (("2".equals(req.getTraceRouteOption()) || "1".equals(req.getTraceRouteOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK))) {
			NetResult ret = TraceRoute.trace(host);
			resp.setTraceroute(ret.getMsg());
			if (ret.isPassed()) {
				resp.setTracerouteResult("1");
			}
			else {
				resp.setTracerouteResult("0");
			}
		}

		String popip = HostSetting.get(host);
		if (popip == null) {
			popip = DnsServers.getIp(host);
		}
		resp.setPOPIP(popip);
		resp.setURL(req.getURL());
		resp.setProtocolType(protocol);

		return true;
	}
	/**
	 * Same steps as the single-URL variant, writing into a page report; the option checks see
	 * whatever error code the browser run left in resp.
	 */
	public static boolean fillDataUrlTest(CDNPageTestTask req, CDNPageReportData resp)
	{
		URL url = null;
		try {
			url = new URL(req.getURL());
		} catch (Exception e) {
			resp.setErrorCode(ErrorCodeDef.URL_ERROR);
			resp.setErrorDescription(LogUtil.getErrorMessage(e));
			return false;
		}
		String host = url.getHost();
		String protocol = url.getProtocol();
		if ("true".equalsIgnoreCase(req.getCheckDNS())) {
			resp.setDNS_IP(DnsServers.getValidDns(host));
		}
		else {
			resp.setDNS_IP(DnsServers.getValidDns());
		}
		resp.setCname(DnsServers.getCnames(host));
		if (("2".equals(req.getPingOption()) || "1".equals(req.getPingOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK))) {
			NetResult ret = Ping.ping(host);
			resp.setPing(ret.getMsg());
			if (ret.isPassed()) {
				resp.setPingResult("1");
			}
			else {
				resp.setPingResult("0");
			}

		}

		if (("2".equals(req.getNslookupOption()) || "1".equals(req.getNslookupOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK))) {
			NetResult ret = null;
			if (req.getNslookupDomain() != null && !req.getNslookupDomain().isEmpty()) {
				ret = Dig.dig(req.getNslookupDomain(), req.getNslookupDns(), req.getDigParam());
			}
			else {
				ret = Dig.dig(host);
			}
			resp.setNslookup(ret.getMsg());
			if (ret.isPassed()) {
				resp.setNslookupResult("1");
			}
			else {
				resp.setNslookupResult("0");
			}
		}

		if (("2".equals(req.getTraceRouteOption()) || "1".equals(req.getTraceRouteOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK))) {
			NetResult ret = TraceRoute.trace(host);
			resp.setTraceroute(ret.getMsg());
			if (ret.isPassed()) {
				resp.setTracerouteResult("1");
			}
			else {
				resp.setTracerouteResult("0");
			}
		}

		String popip = HostSetting.get(host);
		if (popip == null) {
			popip = DnsServers.getIp(host);
		}
		resp.setPOPIP(popip);
		resp.setURL(req.getURL());
		resp.setProtocolType(protocol);

		return true;
	}

	/**
	 * Splits text into lines on \n and trims each line, which also drops a trailing \r. A line
	 * yields a pair only when the delimiter appears after its first character and both the trimmed
	 * key and the trimmed value are non-empty; the value is everything after the first delimiter.
	 * E.g. with " ", "adfasdf dsafd eef" gives (adfasdf, "dsafd eef"), "asdf  afdsajlasdk" gives
	 * (asdf, afdsajlasdk), and "hahah " is dropped because trimming removes its only space.
	 */
	public static List<Pair<String, String>> split(String txt, String delimer)
	{
		List<Pair<String, String>> ret = new ArrayList<Pair<String, String>>();
		String ls[] = txt.split("\n");
		for (String l : ls) {
			l = l.trim();
			if (!l.isEmpty()) {
				int pos = l.indexOf(delimer);
				if (pos > 0) {
					String k = l.substring(0, pos).trim();
					String v = l.substring(pos + delimer.length()).trim();
					if (!k.isEmpty() && !v.isEmpty()) {
						ret.add(new Pair<String, String>(k, v));
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Prints the pairs that split produces from a sample mixing LF and CRLF line endings.
	 */
	public static void main0(String[] args)
	{
		String txt = "content-length join\nadfasdf dsafd eef\r\n asdf  afdsajlasdk\r\nhahah \r\nd_dfe-g h\n";
		List<Pair<String, String>> r = CDNActionUtil.split(txt, " ");
		for (Pair<String, String> p : r) {
			System.out.println(p);
		}
	}
}

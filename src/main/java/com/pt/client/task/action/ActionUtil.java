/*
 * Copies test measurements into report objects through static helpers. The fillData overloads do
 * two jobs. Some turn one DownloadedData (the timings, headers, status and error of an HTTP fetch)
 * into a single-URL, page-item or page report. Others copy task identity and local settings (peer
 * id, peer IP, OS, flash) from a task and LocalConf into a report. The fillDataUrlTest overloads
 * parse the task URL, run optional ping, dig, traceroute and port probes through the net tools,
 * and record the host's POP IP; a probe option of "1" fires only when the report already holds a
 * non-OK error code, so download results must be filled first for it to take effect.
 * calPageReportStats then folds a page report's successful items into per-host averages.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.FlvTestTask;
import com.hongganju.communication.data.peerTask.NetTestTask;
import com.hongganju.communication.data.peerTask.PageTestTask;
import com.hongganju.communication.data.peerTask.SingleURLTestTask;
import com.hongganju.communication.data.peerTask.TestTaskBase;
import com.hongganju.communication.data.peerTask.base.TaskControl;
import com.hongganju.communication.data.reportData.DomainStat;
import com.hongganju.communication.data.reportData.FlvReportData;
import com.hongganju.communication.data.reportData.NetReportData;
import com.hongganju.communication.data.reportData.PageItem;
import com.hongganju.communication.data.reportData.PageReportData;
import com.hongganju.communication.data.reportData.ReportDataBase;
import com.hongganju.communication.data.reportData.SingleURLReportData;
import com.hongganju.communication.data.reportData.base.ReportDataRoot;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.pt.client.conf.ErrorCodeDef;
import com.pt.client.conf.LocalConf;
import com.pt.client.ie.IEBrowserG;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lotusroots.algorithms.util.LogUtil;

import lotusroots.algorithms.common.Pair;
import lotusroots.algorithms.util.SystemUtil;

public class ActionUtil {

	/**
	 * Fills a single-URL report from one download. The exception is mapped to an error code first,
	 * so the HTTP status check further down can overwrite that code. All timing, size and header
	 * fields are written whether or not an error occurred.
	 */
	public static void fillData(SingleURLReportData resp, DownloadedData data) {
		if (data.getError() != null) {
			Exception e = data.getError();
			e.printStackTrace();
			// The exception type picks the code: UnknownHostException gives DNS_ERROR; a
			// SocketException is refined by its message text; any other exception gives the
			// generic single-URL download error.
			if (e instanceof UnknownHostException) {
				resp.setErrorCode(ErrorCodeDef.DNS_ERROR);
			}
			else if (e instanceof SocketException) {
				String msg = e.getMessage();
				if (msg != null) {
					msg = msg.toLowerCase();
					// Example: "Connection reset" lowercases to "connection reset", where "reset"
					// sits at index 11, so CONN_RESET is set. The test needs the word after the
					// first character. A message without "reset" or "timed out", or a null
					// message, gets the generic code.
					if (msg.indexOf("reset") > 0) {
						resp.setErrorCode(ErrorCodeDef.CONN_RESET);
					} else if (msg.indexOf("timed out") > 0) {
						resp.setErrorCode(ErrorCodeDef.CONN_TIMEOUT);
					} else {
						resp.setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_SINGLE_URL_DATA);
					}

				} else {
					resp.setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_SINGLE_URL_DATA);
				}
			} else {
				resp.setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_SINGLE_URL_DATA);
			}

			// The description is set for every mapped error, not only for the socket cases.
			resp.setErrorDescription(LogUtil.getErrorMessage(e));
		}
		resp.setStartTime(data.getStartTime() + "");
		// Each duration is divided by 1000 as a float and stored as text; for example, 250 becomes
		// "0.25" and 1500 becomes "1.5".
		resp.setTotalDownLoadTime(data.getTotalTime() / 1000f + "");
		resp.setDNSTime(data.getDnsTime() / 1000f + "");
		resp.setConnectionTime(data.getConnTime() / 1000f + "");
		resp.setSSLTime(data.getSslShakeTime() / 1000f + "");
		resp.setRedirectTime(data.getRedirectTime() / 1000f + "");
		resp.setRequestTime(data.getReqSentTime() / 1000f + "");
		resp.setFirstByteTime(data.getRespFirstTime() / 1000f + "");
		resp.setAdditionalDataTime(data.getRespRestTime() / 1000f + "");
		// The time after the first byte is written only when the total strictly exceeds the
		// first-byte time; otherwise the field keeps its previous value.
		if (data.getTotalTime() > data.getRespFirstTime()) {
			resp.setOtherBytesTime((data.getTotalTime() - data.getRespFirstTime()) / 1000f + "");
		}
		resp.setRedirectNum((data.getRedirectTimes()) + "");
		resp.setCloseConnectionTime((data.getCloseConnTime()) / 1000f + "");
		resp.setNetwordBytes(data.getSocketInputBytes() + "");
		resp.setContentBytes(data.getFullDataLen() + "");
		resp.setFileType(data.getRespHeader("Content-Type"));
		resp.setFileSize(data.getRespHeader("Content-Length"));
		resp.setHttpCode(data.getStatusCode() + "");
		resp.setURL(data.getUrl().getUrl());
		// An HTTP status of 400 or above replaces any exception-derived code with the status
		// itself; for example, a 404 response sets the error code to "404".
		if (data.getStatusCode() >= 400) {
			resp.setErrorCode(data.getStatusCode() + "");
		}

		// Every response header is flattened to "name:value" followed by CRLF, in the map's
		// iteration order; an empty map yields an empty string.
		StringBuilder header = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter = data.getRespHeaders().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> en = iter.next();
			header.append(en.getKey()).append(':').append(en.getValue()).append("\r\n");
		}
		resp.setHttpHeader(header.toString());
	}

	/**
	 * Fills one page item the same way as the single-URL variant, but uses the page-item download
	 * code and records no error description. It also resolves the POP IP of the item's host.
	 */
	public static void fillData(PageItem resp, DownloadedData data) {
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
					} else if (msg.indexOf("timed out") > 0) {
						resp.setErrorCode(ErrorCodeDef.CONN_TIMEOUT);
					} else {
						resp.setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_PAGE_ITEM_DATA);
					}

				} else {
					resp.setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_PAGE_ITEM_DATA);
				}
			} else {
				resp.setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_PAGE_ITEM_DATA);
			}

		}

		resp.setStarttime(data.getStartTime() + "");
		resp.setTotalDownLoadTime(data.getTotalTime() / 1000f + "");
		resp.setDNSTime(data.getDnsTime() / 1000f + "");
		resp.setConnectionTime(data.getConnTime() / 1000f + "");
		resp.setSSLTime(data.getSslShakeTime() / 1000f + "");
		resp.setRedirectTime(data.getRedirectTime() / 1000f + "");
		resp.setRequestTime(data.getReqSentTime() / 1000f + "");
		resp.setFirstByteTime(data.getRespFirstTime() / 1000f + "");
		// Unlike the single-URL variant, this uses >=, so equal total and first-byte times record
		// "0.0" here.
		if (data.getTotalTime() >= data.getRespFirstTime()) {
			resp.setOtherBytesTime((data.getTotalTime() - data.getRespFirstTime()) / 1000f + "");
		}
		resp.setRedirectNum((data.getRedirectTimes()) + "");
		resp.setCloseConnectionTime((data.getCloseConnTime()) / 1000f + "");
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

		// If the stored URL string does not parse, URL_ERROR replaces any earlier code, including
		// an HTTP status, and the POP IP is left unset.
		URL url = null;
		try {
			url = new URL(data.getUrl().getUrl());
		} catch (Exception e) {
			resp.setErrorCode(ErrorCodeDef.URL_ERROR);
			return;
		}
		String host = url.getHost();
		// A host entry from HostSetting is preferred; only when it has none is the host resolved
		// through DnsServers.
		String popip = HostSetting.get(host);
		if(popip == null)
		{
			popip = DnsServers.getIp(host);
		}
		resp.setPOPIP(popip);
	}

	/**
	 * Fills the page report from the download of the page's main URL. On top of the shared fields
	 * it records the main URL time, the protocol and the POP IP.
	 */
	public static void fillData(PageReportData resp, DownloadedData data) {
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
					} else if (msg.indexOf("timed out") > 0) {
						resp.setErrorCode(ErrorCodeDef.CONN_TIMEOUT);
					} else {
						resp.setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_PAGE_REPORT_DATA);
					}

				} else {
					resp.setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_PAGE_REPORT_DATA);
				}
			} else {
				resp.setErrorCode(ErrorCodeDef.DOWNLOAD_ERROR_PAGE_REPORT_DATA);
			}

			resp.setErrorDescription(LogUtil.getErrorMessage(e));
		}

		resp.setStartTime(data.getStartTime() + "");
		resp.setTotalDownLoadTime(data.getTotalTime() / 1000f + "");
		resp.setDNSTime(data.getDnsTime() / 1000f + "");
		resp.setConnectionTime(data.getConnTime() / 1000f + "");
		resp.setSSLTime(data.getSslShakeTime() / 1000f + "");
		resp.setRedirectTime(data.getRedirectTime() / 1000f + "");
		resp.setRequestTime(data.getReqSentTime() / 1000f + "");
		resp.setFirstByteTime(data.getRespFirstTime() / 1000f + "");
		if (data.getTotalTime() > data.getRespFirstTime()) {
			resp.setOtherBytesTime((data.getTotalTime() - data.getRespFirstTime()) / 1000f + "");
		}
		resp.setRedirectNum((data.getRedirectTimes()) + "");
		resp.setCloseConnectionTime((data.getCloseConnTime()) / 1000f + "");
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
		// The main URL time is the same total download time, scaled the same way.
		resp.setMainURLTime(data.getTotalTime() / 1000f + "");
		resp.setProtocolType(data.getUrl().getProcotol());
		URL url = null;
		try {
			url = new URL(data.getUrl().getUrl());
		} catch (Exception e) {
			// A URL parse failure here records both URL_ERROR and its description, then skips the
			// POP IP.
			resp.setErrorCode(ErrorCodeDef.URL_ERROR);
			resp.setErrorDescription(LogUtil.getErrorMessage(e));
			return;
		}
		String host = url.getHost();
		String popip = HostSetting.get(host);
		if(popip == null)
		{
			popip = DnsServers.getIp(host);
		}
		resp.setPOPIP(popip);
	}

	/**
	 * Copies task identity fields from the control request into a report root and stamps the local
	 * peer IP and peer id from LocalConf.
	 */
	public static void fillData(TaskControl req, ReportDataRoot resp,
			LocalConf conf) {
		resp.setCustomId(req.getCustomId());
		resp.setTaskType(req.getTaskType());
		resp.setPeerExecuteTaskID(req.getPeerExecuteTaskID());
		resp.setTaskInstanceID(req.getTaskInstanceID());
		resp.setTaskType(req.getTaskType());
		resp.setTaskRequestTime(req.getTaskRequestTime());
		resp.setIsInstant(req.getIsInstant());
		resp.setPeerIP(conf.getPeerip());
		resp.setDBID(req.getDBID());
		resp.setOverTime(req.getOverTime());
		resp.setTaskDefinitionID(req.getTaskDefinitionID());
		// A null or empty configured peer id falls back to the machine's MAC address.
		if (conf.getPeerId() != null && conf.getPeerId().length() > 0) {
			resp.setPeerId(conf.getPeerId());
		} else {
			resp.setPeerId(SystemUtil.getMacAddress());
		}
	}

	/**
	 * Copies identity fields from a test task into a report and adds client environment data:
	 * browser version, flash version and OS name. Peer id is not set here; the fillData(LocalConf,
	 * ReportDataBase) overload does that.
	 */
	public static void fillData(TestTaskBase req, ReportDataBase resp,
			LocalConf conf) {
		resp.setCustomId(req.getCustomId());
		resp.setPeerExecuteTaskID(req.getPeerExecuteTaskID());
		resp.setTaskInstanceID(req.getTaskInstanceID());
		resp.setTaskType(req.getTaskType());
		resp.setTaskRequestTime(req.getTaskRequestTime());
		resp.setIsInstant(req.getIsInstant());
		resp.setPeerIP(conf.getPeerip());
		SystemUtil.OsInfo info = SystemUtil.OsInfo.getOsInf();
		// A browser version already on the report is kept; the default is written only when none
		// is set.
		if(resp.getBrowserVersion() == null)
			resp.setBrowserVersion("hbrowser 2.6");
		// The flash version is queried only when the OS name contains "win" in any case. A
		// positive result such as 11 is stored as "flash 11"; zero or a negative value is stored
		// as "no flash".
		int flashVersion = info.getOsName().toLowerCase().indexOf("win") >= 0 ? IEBrowserG.getFlashVersion() : 0;
		if(flashVersion > 0){
			resp.setFlashVersion("flash " + flashVersion);
		}else{
			resp.setFlashVersion("no flash");
		}
		resp.setOS(info.getOsName());
		resp.setDBID(req.getDBID());
		resp.setOverTime(req.getOverTime());
		resp.setTaskDefinitionID(req.getTaskDefinitionID());
	}

	/**
	 * Sets the peer id from configuration, or from the MAC address when the configured id is null
	 * or empty. A whitespace-only id counts as set here.
	 */
	public static void fillData(LocalConf conf, ReportDataBase resp) {
		if (conf.getPeerId() != null && conf.getPeerId().length() > 0) {
			resp.setPeerId(conf.getPeerId());
		} else {
			resp.setPeerId(SystemUtil.getMacAddress());
		}
	}
	
	public static void fillData(LocalConf conf, NTReportDataBase resp) {
		// Unlike the ReportDataBase overload, this trims first, so a whitespace-only peer id also
		// falls back to the MAC address.
		if (conf.getPeerId() != null && !conf.getPeerId().trim().equals("")) {
			resp.setPeerId(conf.getPeerId());
		} else {
			resp.setPeerId(SystemUtil.getMacAddress());
		}
	}
	
	/**
	 * Runs the network probes of a net test task and fills the report. It returns false only when
	 * the task URL cannot be parsed, after recording URL_ERROR; every probe runs against the IP or
	 * domain named in the task, not the URL host.
	 */
	public static boolean fillDataUrlTest(NetTestTask req,
			NetReportData resp) {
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
		// A DNS server given in the task is reported as is; otherwise DnsServers chooses one.
		if(req.getNslookupDns() != null && (!req.getNslookupDns().isEmpty())){
			resp.setDNS_IP(req.getNslookupDns());
		}
		else{
			resp.setDNS_IP(DnsServers.getValidDns());
		}
		
		resp.setCname(DnsServers.getCnames(host));
		// Because && binds tighter than ||, option "2" pings unconditionally, while option "1"
		// pings only when the report's error code is already non-OK. In both cases a non-empty
		// ping IP is required. The same pattern gates nslookup and traceroute below.
		if (("2".equals(req.getPingOption()) || "1".equals(req
				.getPingOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK))
				&& req.getPingIp() != null && !req.getPingIp().isEmpty()) {
			NetResult ret = Ping.ping(req.getPingIp());
			resp.setPing(ret.getMsg());
			if (ret.isPassed()) {
				resp.setPingResult("1");
			} else {
				resp.setPingResult("0");
			}

		}
		if (("2".equals(req.getNslookupOption()) || "1".equals(req
				.getNslookupOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK))
				&& req.getNslookupDomain() != null && !req.getNslookupDomain().isEmpty()) {
			// Dig uses the task's domain, DNS server and extra parameters. Its elapsed time is
			// scaled by 1000 into the DNS time field, for example 40 becomes "0.04".
			NetResult ret = Dig.dig(req.getNslookupDomain(), req.getNslookupDns(), req.getDigParam());
			resp.setNslookup(ret.getMsg());
			if (ret.isPassed()) {
				resp.setNslookupResult("1");
			} else {
				resp.setNslookupResult("0");
			}
			resp.setDnsTime(ret.getTimeUsed() / 1000f+"");
		}
		if (("2".equals(req.getTraceRouteOption()) || "1".equals(req
				.getTraceRouteOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK))
				&& req.getTracerouteIp() != null && !req.getTracerouteIp().isEmpty()) {
			NetResult ret = TraceRoute.trace(req.getTracerouteIp());
			resp.setTraceroute(ret.getMsg());
			if (ret.isPassed()) {
				resp.setTracerouteResult("1");
			} else {
				resp.setTracerouteResult("0");
			}
		}
		// The port check needs both a port IP and a port string. A non-numeric port makes
		// Integer.valueOf throw NumberFormatException out of this method.
		if(req.getPortIp() != null && req.getPort()!=null && (!req.getPortIp().isEmpty()) && (!req.getPort().isEmpty()))
		{
			// The report gets "1" when the connection test passes and "0" otherwise; no message
			// text is stored.
			NetResult ret = Telnet.telnet(req.getPortIp(), Integer.valueOf(req.getPort()));
			if (ret.isPassed()) {
				resp.setPort("1");
			} else {
				resp.setPort("0");
			}
		}

		// The POP IP, URL and protocol are recorded after the probes, and always when the URL
		// parsed.
		String popip = HostSetting.get(host);
		if(popip == null)
		{
			popip = DnsServers.getIp(host);
		}
		resp.setPOPIP(popip);
		resp.setURL(req.getURL());
		resp.setProtocolType(protocol);

		return true;
	}
	/**
	 * Probes the host of a single-URL task and fills the report. It returns false only on an
	 * unparsable URL; unlike the net test variant, ping and traceroute target the URL host itself
	 * and are not gated on a non-empty target.
	 */
	public static boolean fillDataUrlTest(SingleURLTestTask req,
			SingleURLReportData resp) {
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
		
		// A check-DNS value of "true", in any case, asks DnsServers for a server tied to this
		// host; any other value, including null, uses the general choice.
		if ("true".equalsIgnoreCase(req.getCheckDNS())) {
			resp.setDNS_IP(DnsServers.getValidDns(host));
		}
		else{
			resp.setDNS_IP(DnsServers.getValidDns());
		}

		// Option "2" always runs the probe; option "1" runs it only when the report already
		// carries a non-OK error code.
		if ("2".equals(req.getPingOption()) || "1".equals(req
				.getPingOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK)) {
			NetResult ret = Ping.ping(host);
			resp.setPing(ret.getMsg());
			if (ret.isPassed()) {
				resp.setPingResult("1");
			} else {
				resp.setPingResult("0");
			}

		}
		if ("2".equals(req.getNslookupOption()) || "1".equals(req
				.getNslookupOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK)) {
			NetResult ret = null;
			// A non-empty nslookup domain in the task is queried with the task's DNS server and
			// parameters; otherwise the URL host is dug with defaults.
			if(req.getNslookupDomain() != null && !req.getNslookupDomain().isEmpty())
				ret = Dig.dig(req.getNslookupDomain(), req.getNslookupDns(), req.getDigParam());
			else
				ret = Dig.dig(host);
			resp.setNslookup(ret.getMsg());
			if (ret.isPassed()) {
				resp.setNslookupResult("1");
			} else {
				resp.setNslookupResult("0");
			}

		}
		// Traceroute follows the same "2"-always / "1"-on-error rule, aimed at the URL host.
		if (("2".equals(req.getTraceRouteOption()) || "1".equals(req
				.getTraceRouteOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK))) {
			NetResult ret = TraceRoute.trace(host);
			resp.setTraceroute(ret.getMsg());
			if (ret.isPassed()) {
				resp.setTracerouteResult("1");
			} else {
				resp.setTracerouteResult("0");
			}
		}

		String popip = HostSetting.get(host);
		if(popip == null)
		{
			popip = DnsServers.getIp(host);
		}
		resp.setPOPIP(popip);
		resp.setURL(req.getURL());
		resp.setProtocolType(protocol);

		return true;
	}
	/**
	 * Runs the same probe sequence as the single-URL variant for a page task, writing into the
	 * page report.
	 */
	public static boolean fillDataUrlTest(PageTestTask req,
			PageReportData resp) {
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
		else{
			resp.setDNS_IP(DnsServers.getValidDns());
		}

		if ("2".equals(req.getPingOption()) || "1".equals(req
				.getPingOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK)) {
			NetResult ret = Ping.ping(host);
			resp.setPing(ret.getMsg());
			if (ret.isPassed()) {
				resp.setPingResult("1");
			} else {
				resp.setPingResult("0");
			}

		}
		if ("2".equals(req.getNslookupOption()) || "1".equals(req
				.getNslookupOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK)) {
			NetResult ret = null;
			if(req.getNslookupDomain() != null && !req.getNslookupDomain().isEmpty())
				ret = Dig.dig(req.getNslookupDomain(), req.getNslookupDns(), req.getDigParam());
			else
				ret = Dig.dig(host);
			resp.setNslookup(ret.getMsg());
			if (ret.isPassed()) {
				resp.setNslookupResult("1");
			} else {
				resp.setNslookupResult("0");
			}

		}
		if (("2".equals(req.getTraceRouteOption()) || "1".equals(req
				.getTraceRouteOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK))) {
			NetResult ret = TraceRoute.trace(host);
			resp.setTraceroute(ret.getMsg());
			if (ret.isPassed()) {
				resp.setTracerouteResult("1");
			} else {
				resp.setTracerouteResult("0");
			}
		}

		String popip = HostSetting.get(host);
		if(popip == null)
		{
			popip = DnsServers.getIp(host);
		}
		resp.setPOPIP(popip);
		resp.setURL(req.getURL());
		resp.setProtocolType(protocol);

		return true;
	}
	/**
	 * Probes the host of an FLV task. It accepts http and rtmp URLs, times a DNS lookup of the
	 * host, runs the optional probes, and records the POP IP, CNAMEs and stream type. It returns
	 * false only when the URL cannot be parsed.
	 */
	public static boolean fillDataUrlTest(FlvTestTask req,
			FlvReportData resp) {
		URL url = null;
		String protocol = null;
		try {
			String oldUrl = req.getURL();
			// Any URL starting with "http", including "https", is reported with protocol "http".
			if(oldUrl.startsWith("http")){
				protocol = "http";
			}
			else if(oldUrl.startsWith("rtmp")){
				protocol = "rtmp";
				oldUrl = oldUrl.replaceFirst("rtmp", "http");
			}
			url = new URL(oldUrl);
		} catch (Exception e) {
			// A null URL also lands here, since startsWith throws inside the try.
			resp.setErrorCode(ErrorCodeDef.URL_ERROR);
			return false;
		}
		String host = url.getHost();

		//测量主机名解析耗时
		long preTime = System.currentTimeMillis();
		// The resolved IP is discarded; only the elapsed wall-clock time is kept, for example 120
		// becomes "0.12".
		DnsServers.getIp(host);
		long timeGap = System.currentTimeMillis() - preTime;
		resp.setDNSTime(timeGap / 1000f + "");
		
		if ("true".equalsIgnoreCase(req.getCheckDNS())) {
			resp.setDNS_IP(DnsServers.getValidDns(host));
		}
		else{
			resp.setDNS_IP(DnsServers.getValidDns());
		}

		if ("2".equals(req.getPingOption()) || "1".equals(req
				.getPingOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK)) {
			NetResult ret = Ping.ping(host);
			resp.setPing(ret.getMsg());
			if (ret.isPassed()) {
				resp.setPingResult("1");
			} else {
				resp.setPingResult("0");
			}

		}
		if ("2".equals(req.getNslookupOption()) || "1".equals(req
				.getNslookupOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK)) {
			NetResult ret = null;
			// The FLV variant always digs the URL host with defaults and ignores any nslookup
			// domain in the task.
			ret = Dig.dig(host);
			resp.setNslookup(ret.getMsg());
			if (ret.isPassed()) {
				resp.setNslookupResult("1");
			} else {
				resp.setNslookupResult("0");
			}

		}
		if (("2".equals(req.getTraceRouteOption()) || "1".equals(req
				.getTraceRouteOption())
				&& !resp.getErrorCode().equals(ErrorCodeDef.OK))) {
			NetResult ret = TraceRoute.trace(host);
			resp.setTraceroute(ret.getMsg());
			if (ret.isPassed()) {
				resp.setTracerouteResult("1");
			} else {
				resp.setTracerouteResult("0");
			}
		}

		String popip = HostSetting.get(host);
		if(popip == null)
		{
			popip = DnsServers.getIp(host);
		}
		resp.setPOPIP(popip);
		resp.setURL(req.getURL());
		// The protocol stays null when the URL starts with neither "http" nor "rtmp".
		resp.setProtocolType(protocol);
		resp.setCname(DnsServers.getCnames(host));
		resp.setStreamType(req.getStreamType());
		
		return true;
	}
	
	/**
	 * Parses newline-separated "key<delimiter>value" text into ordered pairs. Duplicate keys are
	 * kept, and null text throws.
	 */
	public static List<Pair<String, String>> split(String txt, String delimer)
	{
		List<Pair<String, String>> ret = new ArrayList<Pair<String, String>>();
		// Splitting on "\n" alone still handles CRLF input, because trim removes the trailing
		// "\r".
		String[] ls  = txt.split("\n");
		for(String l : ls)
		{
			l = l.trim();
			if(l.isEmpty())
			{
				continue;
			}
			int pos = l.indexOf(delimer);
			// Only the first occurrence of the delimiter splits a line, and it must not be at
			// index 0. Lines without the delimiter are dropped.
			if(pos > 0)
			{
				String k = l.substring(0, pos).trim();
				String v = l.substring(pos + delimer.length()).trim();
				
				// A line whose key or value is blank after trimming is skipped. For example, with
				// a space delimiter, "hahah \r" trims to "hahah", has no space, and is dropped
				// before this check.
				if(k.isEmpty() || v.isEmpty())
					continue;
				ret.add(new Pair<String, String>(k, v));
			}
		}
		
		
		return ret;
	}

	/**
	 * Per-host accumulator for calPageReportStats: the time and byte fields hold sums over the
	 * host's counted items until they are averaged.
	 */
	private static class DomainStatInfo {
		public long StartTime;
		public float DNSTime;
		public float	ConnectionTime;
		public float	SSLTime;
		public float	RedirectTime;
		public float	RequestTime;
		public float	FirstByteTime;
		public float	CloseConnectionTime;
		public float	OtherBytesTime;
		public long	ContentBytes;
		public long domainObjectNum;
		public long NetwordBytes;
		public String cname;
		public String domain;
		public float totalTime;
		public boolean objectAvailability;
		public int transactionStep;
	}
	/**
	 * Groups the page's items by URL host and replaces the report's domain stats with one entry
	 * per host, each holding averaged timings and sizes. Item fields are parsed from text, so a
	 * null or non-numeric timing or byte field throws out of this method.
	 */
	public static void calPageReportStats(PageReportData data) {

		Map<String, DomainStatInfo> domainToInfo = new HashMap<String, DomainStatInfo>();

		// 先收集信息
		List<PageItem> items = data.getItems();
		if (items != null && items.size() > 0) {

			for (PageItem item : items) {
				if(!ErrorCodeDef.OK.equals(item.getErrorCode()))
				{//抓取失败的 不算到整体统计中
					continue;
				}
				// Items whose URL does not parse are left out of every host's statistics.
				String host = getHost(item.getURL());
				if(host == null) continue;
				DomainStatInfo sinfo = domainToInfo.get(host);
				if (sinfo == null) {
					sinfo = new DomainStatInfo();
					sinfo.domain = host;
					// CNAMEs are looked up once, when a host is first seen.
					sinfo.cname = DnsServers.getCnames(host);
					domainToInfo.put(host, sinfo);
				}
				sinfo.domainObjectNum++;
				// 开始时间
				if (sinfo.StartTime <= 0) {
					long startTime = Long.valueOf(item.getStarttime());
					if (startTime < sinfo.StartTime) {
						sinfo.StartTime = startTime;
					}
				}
				// dns time
				sinfo.DNSTime += Float.valueOf(item.getDNSTime());
				// connection
				sinfo.ConnectionTime += Float
						.valueOf(item.getConnectionTime());
				
				// ssl
				sinfo.SSLTime += Float.valueOf(item.getSSLTime());
				
				// Redirect
				sinfo.RedirectTime += Float.valueOf(item
						.getRedirectTime());
				
				// RequestTime
				sinfo.RequestTime += Float.valueOf(item.getRequestTime());
				
				// First Byte Time
				sinfo.FirstByteTime += Float.valueOf(item
						.getFirstByteTime());
				
				// CloseConnectionTime
				sinfo.CloseConnectionTime += Float.valueOf(item
						.getCloseConnectionTime());
				
				//OtherBytesTime
				sinfo.OtherBytesTime += Float.valueOf(item
						.getOtherBytesTime());
				
				//ContentBytes
				sinfo.ContentBytes += Long.valueOf(item
						.getContentBytes());

				//NetwordBytes
				sinfo.NetwordBytes += Long.valueOf(item
						.getNetwordBytes());
				// The summed total download time drives both the average response time and the
				// download speed below.
				sinfo.totalTime += Float.valueOf(item
						.getTotalDownLoadTime());
				
				if(!item.getErrorCode().equals(ErrorCodeDef.OK))
				{
					sinfo.objectAvailability = false;
				}
			}

		}

		// 再生成统计列表
		List<DomainStat> stats = new ArrayList<DomainStat>();
		Iterator<Map.Entry<String, DomainStatInfo>> iter = domainToInfo.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, DomainStatInfo> en = iter.next();
			DomainStatInfo dinfo = en.getValue();
			DomainStat dstat = new DomainStat();
			// The stat is added to the list before its fields are set; each host entry has at
			// least one counted item, so the branch below always fills it.
			stats.add(dstat);
			if (dinfo.domainObjectNum > 0) {
				// The average is in seconds. Example: DNSTime sum 3 over 2 objects gives
				// 3*1000/2 = 1500, then 1500/1000f = "1.5". The timing sums are floats, so
				// sub-second item times such as 0.4 count in full.
				dstat.setDNSTime(dinfo.DNSTime * 1000L / dinfo.domainObjectNum
						/ 1000f + "");
				dstat.setConnectionTime(dinfo.ConnectionTime * 1000L / dinfo.domainObjectNum
						/ 1000f + "");
				dstat.setSSLTime(dinfo.SSLTime * 1000L / dinfo.domainObjectNum
						/ 1000f + "");
				dstat.setRedirectTime(dinfo.RedirectTime * 1000L / dinfo.domainObjectNum
						/ 1000f + "");
				dstat.setRequestTime(dinfo.RequestTime * 1000L / dinfo.domainObjectNum
						/ 1000f + "");
				dstat.setFirstByteTime(dinfo.FirstByteTime * 1000L / dinfo.domainObjectNum
						/ 1000f + "");
				dstat.setCloseConnectionTime(dinfo.CloseConnectionTime * 1000L / dinfo.domainObjectNum
						/ 1000f + "");
				dstat.setOtherBytesTime(dinfo.OtherBytesTime * 1000L / dinfo.domainObjectNum
						/ 1000f + "");
				// The byte sums are longs, so the long division truncates before the final float
				// division. For example, 1001 bytes over 2 objects gives 1001000 / 2 = 500500,
				// then 500500 / 1000f = "500.5".
				dstat.setContentBytes(dinfo.ContentBytes * 1000L / dinfo.domainObjectNum
						/ 1000f + "");
				dstat.setNetwordBytes(dinfo.NetwordBytes * 1000L / dinfo.domainObjectNum
						/ 1000f + "");
				dstat.setAvgDomainResponseTime(dinfo.totalTime * 1000L / dinfo.domainObjectNum
						/ 1000f + "");
				dstat.setCname(dinfo.cname);
				dstat.setDomainObjectNum(dinfo.domainObjectNum + "");
				dstat.setDomain(dinfo.domain);
				// The speed is network bytes divided by the summed total time. For example, 3000
				// bytes over 1.5 gives 3000000 / 1.5 / 1000 = "2000.0". A zero total is reported
				// as "0" rather than divided.
				if(dinfo.totalTime > 0) {
					dstat.setAvgDownloadSpeed(dinfo.NetwordBytes * 1000L / dinfo.totalTime
							/ 1000f + "");
				}
				else {
					dstat.setAvgDownloadSpeed("0");
				}
				// A set flag is reported as "0" and a clear flag as "1".
				dstat.setObjectAvailability(dinfo.objectAvailability ? "0" : "1");
			}
		}
		data.setDomainStats(stats);
	}

	/**
	 * Returns null for a null, malformed or unsupported-scheme URL instead of throwing.
	 */
	public static String getHost(String url) {	
		try {
			URL u = new URL(url);
			return u.getHost();
		} catch (Exception e) {
		}
		return null;
	}
	public static void main0(String[] args)
	{
		String txt = "content-length join\n" +
				"adfasdf dsafd eef\r\n" +
				" asdf  afdsajlasdk\r\n" +
				"hahah \r\n" +
				"d_dfe-g h\n"
				;
		// Example of split with a space delimiter. "content-length join" gives (content-length,
		// join), " asdf  afdsajlasdk" gives (asdf, afdsajlasdk), and "hahah " is dropped.
		List<Pair<String, String>> r = ActionUtil.split(txt, " ");
		for(Pair<String, String> p: r)
		{
			System.out.println(p);
		}
	}
}

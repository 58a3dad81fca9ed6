/*
 * Runs the dig command for a host, optionally against a given DNS server and with extra arguments,
 * and turns its output into a NetResult. The command goes through CmdExecutor with a 10 second
 * limit. The test passes when the output contains NOERROR, and the query time is read from the
 * output when it is present.
 */
package com.pt.client.net.tool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lotusroots.algorithms.io.PathFinder;
import lotusroots.algorithms.util.LogUtil;

import lotusroots.algorithms.util.SystemUtil;

/**
 * 使用dig命令进行域名测试
 * 
 */
public class Dig {
	/**
	 * 使用默认DNS服务器测试目标域名
	 * 
	 * @param host
	 *            测试目标域名
	 * @return 测试结果
	 */
	public static NetResult dig(String host) {
		return dig(host, null, null);
	}

	/**
	 * 使用指定的DNS服务器测试目标域名
	 * 
	 * @param host
	 *            测试目标域名
	 * @param dnsServer
	 *            使用进行测试的DNS服务器IP地址或域名
	 * @param param
	 *            测试参数，null或空串 表示不使用参数
	 * @return 测试结果
	 */
	public static NetResult dig(String host, String dnsServer, String param) {
		NetResult ret = new NetResult();
		SystemUtil.OsInfo oi = SystemUtil.OsInfo.getOsInf();
		try {
			checkHost(host);
			checkHost(dnsServer);
			String cmd = null;
			// On Windows, dig is run from a dig folder under the program's executable path, and
			// the path is quoted so spaces in it stay one token.
			if (oi.getOsName().toLowerCase().indexOf("win") >= 0) {
				cmd = "\"" + PathFinder.getCurExecPath() + "\\dig\\dig\" ";
			} else {
				cmd = "dig ";
			}
			if (dnsServer != null && !(dnsServer.isEmpty())) {
				cmd += " @" + dnsServer;
			}
			cmd += " " + host;
			if (param != null && !(param.isEmpty()))
				cmd += " " + param;
			ret.msg = CmdExecutor.exec(cmd, 10);
			if (ret.msg.toUpperCase().indexOf("NOERROR") > 0) {
				ret.isPassed = true;
				Matcher m = m_extractTime.matcher(ret.msg);
				if (m.find()) {
					// A line such as ";; Query time: 12 msec" sets timeUsed to 12.
					ret.timeUsed = Long.valueOf(m.group(1));
				}
			} else {
				ret.isPassed = false;
			}
		} catch (Exception e) {
			ret.isPassed = false;
			ret.msg = LogUtil.getErrorMessage(e) + "\r\nhongganjusplit\r\n"
					+ ret.msg;
		}
		return ret;
	}

	static Pattern m_extractTime = Pattern.compile(";;\\s+Query\\s+time:\\s+([0-9]+)",Pattern.CASE_INSENSITIVE); 

	/**
	 * Throws for names that start with a dash or contain whitespace, double quotes or single
	 * quotes; null is accepted, which the optional server argument relies on.
	 */
	private static void checkHost(String host) {
		if (host != null
				&& (host.startsWith("-") || host.matches("(?s).*[\\s\"'].*"))) {
			throw new IllegalArgumentException("invalid host: " + host);
		}
	}

	public static void main(String[] args) throws Exception {

		Runtime.getRuntime().exec(new String[]{"dig"}, null, null);
	}

}

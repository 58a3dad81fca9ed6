/*
 * Runs nslookup for a host, optionally against a given server, through CmdExecutor with a 10
 * second limit, and reports the outcome as a NetResult. On any exception the error text goes
 * before the separator and isPassed is false.
 */
package com.pt.client.net.tool;

import lotusroots.algorithms.util.LogUtil;

/**
 * 使用nsLookup命令进行域名测试
 * 
 */
public class DnsLookup {

	public static NetResult nsLookup(String host) {
		return nsLookup(host, null);
	}


	public static NetResult nsLookup(String host, String server) {
		NetResult ret = new NetResult();
		try {
			checkHost(host);
			checkHost(server);
			String cmd = "nslookup " + host;
			if (server != null && !(server.isEmpty())) {
				cmd += " " + server;
			}
			ret.msg = CmdExecutor.exec(cmd, 10);
			// At least two "Address" occurrences are required, since nslookup also prints the
			// address of the server it queried.
			if (ret.msg.indexOf("Address") > 0
					&& ret.msg.indexOf("Address") != ret.msg
							.lastIndexOf("Address")) {
				ret.isPassed = true;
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

	private static void checkHost(String host) {
		if (host != null
				&& (host.startsWith("-") || host.matches("(?s).*[\\s\"'].*"))) {
			throw new IllegalArgumentException("invalid host: " + host);
		}
	}

	public static void main(String[] args) {
		System.out.println(nsLookup("www.baidu.com").msg);
	}

}

/*
 * Traces the route to a host with tracert on Windows or traceroute on Linux, through CmdExecutor
 * with a 60 second limit, and reports the result as a NetResult. Other systems run nothing and
 * return an unpassed result with a null message.
 */
package com.pt.client.net.tool;

import lotusroots.algorithms.util.LogUtil;

import lotusroots.algorithms.util.SystemUtil;

/**
 * 执行tracert命令工具
 * 
 */
public class TraceRoute {
	/**
	 * 使用tracert命令跟踪IP路由
	 * 
	 * @param ip
	 *            IP地址
	 * @return tracert命令结果信息
	 */
	public static NetResult trace(String ip) {
		NetResult ret = new NetResult();
		SystemUtil.OsInfo oi = SystemUtil.OsInfo.getOsInf();
		if (oi.getOsName().toLowerCase().indexOf("window") >= 0) {
			try {
				checkHost(ip);
				// -w 5000 waits up to 5000 ms for each reply; traceroute's -w 5 below is the same
				// wait given in seconds.
				String cmd = "tracert -w 5000 " + ip;
				ret.msg = CmdExecutor.exec(cmd, 60);
				// Passes when any hop printed a round-trip time, detected by " ms " in the output.
				if (ret.msg.indexOf(" ms ") > 0) {
					ret.isPassed = true;
				} else {
					ret.isPassed = false;
				}
			} catch (Exception e) {
				ret.isPassed = false;
				ret.msg = LogUtil.getErrorMessage(e) + "\r\nhongganjusplit\r\n"
						+ ret.msg;
			}
		} else if (oi.getOsName().toLowerCase().indexOf("linux") >= 0) {
			try {
				checkHost(ip);
				String cmd = "traceroute -w 5 " + ip;
				ret.msg = CmdExecutor.exec(cmd, 60);
				if (ret.msg.indexOf(" ms ") > 0) {
					ret.isPassed = true;
				} else {
					ret.isPassed = false;
				}
			} catch (Exception e) {
				ret.isPassed = false;
				ret.msg = LogUtil.getErrorMessage(e) + "\r\nhongganjusplit\r\n"
						+ ret.msg;
			}
		}
		
		return ret;
	}

	private static void checkHost(String host) {
		if (host != null
				&& (host.startsWith("-") || host.matches("(?s).*[\\s\"'].*"))) {
			throw new IllegalArgumentException("invalid host: " + host);
		}
	}
}

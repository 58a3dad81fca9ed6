/*
 * Pings a host four times with the platform's ping through CmdExecutor, allowing 15 seconds
 * overall, and reports reachability as a NetResult. On an operating system whose name contains
 * neither "window" nor "linux", no command runs and the result stays unpassed with a null message.
 */
package com.pt.client.net.tool;

import lotusroots.algorithms.util.LogUtil;

import lotusroots.algorithms.util.SystemUtil;

/**
 * 执行ping命令工具
 * 
 */
public class Ping {
	/**
	 * ping指定IP地址
	 * 
	 * @param ip
	 *            IP地址
	 * @return ping的结果信息
	 */
	public static NetResult ping(String ip) {
		NetResult ret = new NetResult();
		SystemUtil.OsInfo oi = SystemUtil.OsInfo.getOsInf();
		if (oi.getOsName().toLowerCase().indexOf("window") >= 0) {
			try {
				checkHost(ip);
				// Windows: -n 4 sends four echoes, and -w 2000 waits up to 2000 ms per reply.
				String cmd = "ping -n 4 -w 2000 " + ip;
				ret.msg = CmdExecutor.exec(cmd, 15);
				// Any "100%" in the output, the total-loss figure, marks failure; partial loss
				// still passes.
				if (ret.msg.indexOf("100%") > 0) {
					ret.isPassed = false;
				} else {
					ret.isPassed = true;
				}
			} catch (Exception e) {
				ret.isPassed = false;
				ret.msg = LogUtil.getErrorMessage(e) + "\r\nhongganjusplit\r\n"
						+ ret.msg;
			}
		} else if (oi.getOsName().toLowerCase().indexOf("linux") >= 0) {
			try {
				checkHost(ip);
				// Linux: -c 4 sends four echoes, and -w 2 ends the whole run after 2 seconds.
				String cmd = "ping -c 4 -w 2 " + ip;
				ret.msg = CmdExecutor.exec(cmd, 15);
				if (ret.msg.indexOf("100%") > 0) {
					ret.isPassed = false;
				} else {
					ret.isPassed = true;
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

	public static void main(String[] args) {
		NetResult r = ping("www.baidu.com");
		System.out.println(r.isPassed + ":" + r.msg);
	}

}

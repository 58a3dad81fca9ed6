/*
 * Tests TCP reachability by opening a socket connection to an address and port. It passes when
 * connect returns; otherwise the exception text and the separator become the message.
 */
package com.pt.client.net.tool;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import lotusroots.algorithms.util.LogUtil;

/**
 * 使用Socket连接进行连通性测试
 * 
 */
public class Telnet {
	/**
	 * 使用代码进行telnet连接测试
	 * 
	 * @param ip
	 *            目标地址
	 * @param port
	 *            目标端口
	 * @return 测试结果
	 */
	public static NetResult telnet(String ip, int port) {
		NetResult ret = new NetResult();
		Socket s = null;
		try {
			s = new Socket();
			s.setSoTimeout(3000);
			SocketAddress sa = new InetSocketAddress(ip, port);
			s.connect(sa);
			ret.setPassed(true);
			ret.setMsg("OK");
		} catch (Exception e) {
			ret.setPassed(false);
			ret.msg = LogUtil.getErrorMessage(e) + "\r\nhongganjusplit\r\n"
					+ ret.msg;
		} finally {
			// The socket is closed in all cases, and errors from close are ignored so they don't
			// change the result.
			try {
				s.close();
			} catch (Exception e) {
			}
		}

		return ret;
	}

	public static void main(String[] args) {
		telnet("203.0.113.10", 80);
	}

}

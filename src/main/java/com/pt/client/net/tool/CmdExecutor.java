/*
 * Runs an external command under a timeout and returns one string. The string holds the exception
 * text (empty on success), a separator line, then the combined stdout and stderr decoded as GBK.
 */
package com.pt.client.net.tool;

import java.io.ByteArrayOutputStream;

import lotusroots.algorithms.util.LogUtil;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;

/**
 * 执行命令工具
 * 
 */
public class CmdExecutor {
	/**
	 * 执行命令，并直接返回执行结果信息
	 * 
	 * @param cmd
	 *            命令行
	 * @param timeoutSecond
	 *            超时时间，单位：秒
	 * @return 执行结果信息，包含异常信息和命令运行结果信息
	 * @throws Exception
	 */
	public static String exec(String cmd, int timeoutSecond) throws Exception {
		DefaultExecutor executor = new DefaultExecutor();
		ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
		// Stdout and stderr share one buffer, so their lines interleave in arrival order.
		PumpStreamHandler streamHandler = new PumpStreamHandler(out, out);
		executor.setStreamHandler(streamHandler);
		ExecuteWatchdog dog = new ExecuteWatchdog(timeoutSecond * 1000);
		executor.setWatchdog(dog);

		String ret = "";

		CommandLine cmdLine = CommandLine.parse(cmd);
		try {
			// A non-zero exit code or a watchdog kill throws, but the output captured so far is
			// still appended below the separator.
			executor.execute(cmdLine);
		} catch (Exception e) {
			ret = LogUtil.getErrorMessage(e);
		}

		return ret + "\r\nhongganjusplit\r\n"
				+ new String(out.toByteArray(), "gbk");
	}

}

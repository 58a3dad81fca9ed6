/*
 * Measures how long a telnet login takes. runTest connects with the task's timeout, waits for the
 * login and password prompts through readUntil, sends each credential with write, then classifies
 * the server's answer with readLoginResult. The in and out streams are set by runTest and shared
 * by the helpers, so the helpers only work after a connect in the same instance. The report starts
 * as not connected with time -1 and is only updated when the login succeeds.
 */
package com.pt.nt.probe.telnet;

import com.hongganju.communication.data.peerTask.nt.NTTaskBase;
import com.hongganju.communication.data.peerTask.nt.NTTelnetTask;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.hongganju.communication.data.reportData.nt.NTTelnetReportData;
import com.pt.nt.probe.NTProbe;

import java.io.BufferedInputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.telnet.TelnetClient;

public class NTTelnetProbe extends NTProbe {
	
	
	
	private TelnetClient tc = null;
	
	private static final long ERROR_CONNECT = -1;

	private BufferedInputStream in;
	private PrintStream out;
	
	public NTTelnetReportData runTest(NTTelnetTask task, String targetIp) {
		tc = new TelnetClient();
		// With the reader thread off, reads on the input stream go straight to the socket in this
		// thread, so the socket timeout set below bounds each read.
		tc.setReaderThread(false);
		
		NTTelnetReportData report = new NTTelnetReportData();
		report.setConnected(false);
		report.setConnectTime(ERROR_CONNECT);

		try {
			// Timing starts before connecting, so the reported time covers the connection, both
			// prompts and the login answer.
			long start = System.currentTimeMillis();
			tc.setConnectTimeout(task.getTimeout());
			tc.setDefaultTimeout(task.getTimeout());
			tc.connect(targetIp, task.getPort());

			tc.setSoTimeout(task.getTimeout());

			
			in = new BufferedInputStream(tc.getInputStream());
			out = new PrintStream(tc.getOutputStream());

			// Matches the tail of the prompt only, so both "Login:" and "login:" fit. Without a
			// prompt (timeout or end of stream) nothing more is sent and the login counts as failed.
			if (readUntil("ogin:") == null) {
				tc.disconnect();
				return report;
			}
			write(task.getUsername());
			if (readUntil("assword:") == null) {
				tc.disconnect();
				return report;
			}
			write(task.getPassword());

			// A '>' or '$' in the reply counts as logged in; text ending in "Failed" or
			// "incorrect" counts as refused.
			boolean hasLogin = readLoginResult(">;$", "Failed;incorrect");
			
			if (hasLogin) {
				report.setConnectTime(System.currentTimeMillis() - start);
				report.setConnected(tc.isConnected());
				
			}
			
			tc.disconnect();
		}catch (ConnectException e) {
			//这个不打印，连接超时也要测的
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return report;
	}
	
	
	public String readUntil(String pattern){
		try {
			// The whole buffer is tested only when the incoming char equals the pattern's last
			// char, so for "ogin:" the endsWith check runs only at each ':'.
			char lastChar = pattern.charAt(pattern.length() - 1);
			StringBuffer sb = new StringBuffer();
			int read = in.read();
			while (read != -1) {
				char ch = (char) read;
				sb.append(ch);
				if (ch == lastChar) {
					if (sb.toString().endsWith(pattern)) {
						return sb.toString();
					}
				}
				read = in.read();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on end of stream or on any read error, a socket timeout included.
		return null;
		
	}
	
	
	public boolean readLoginResult(String charPattern, String stringPattern){
		String[] finishPromt = charPattern.split(";");
		String[] errorPromt = stringPattern.split(";");

		List<Character> lastErrChars = new ArrayList<Character>();
		for(int i = 0; i < errorPromt.length; i++){
			Character c = errorPromt[i].charAt(errorPromt[i].length() - 1);
			lastErrChars.add(c);
		}
		
		// Caps the reply at 1024 characters; a server that sends neither a prompt char nor an
		// error text within that many counts as a failed login.
		final int max_read = 1024;
		try {
			StringBuffer sb = new StringBuffer();
			char ch = (char) in.read();
			int i = 0;
			while (true) {
				if(i >= max_read){
					return false;
				}
				i++;
				sb.append(ch);
				//边读边匹配，只要遇到匹配上finishPromt里面的任何一个提示，那么就是登陆成功
				for (int j = 0; j < finishPromt.length; j++) {
					// A finish prompt matches on its first char alone and is checked before the
					// error texts, so a '>' anywhere in the reply wins, even inside an error
					// message.
					if (ch == finishPromt[j].charAt(0)) {
						return true;
					}
				}

				//边读边匹配，只要遇到任何一个lastChar，
				//就对比整个sb是否以整个字符串结尾，如果是，那么就是登陆失败
				for (int j = 0; j < lastErrChars.size(); j++) {
					if (ch == lastErrChars.get(j).charValue()) {
						if (sb.toString().endsWith(errorPromt[j])) {
							return false;
						}
					}
				}
				
				
				
				ch = (char) in.read();

			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	public void write(String value) {
		try {
			out.println(value);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Repeats the login test 200 times against localhost port 23 with a 60-second timeout,
	 * counting runs whose time stays at ERROR_CONNECT.
	 */
	public static void main(String[] args) {
		NTTelnetTask task = new NTTelnetTask();
		task.setPort(23);
		task.setUsername("demo_user");
		task.setPassword("YOUR_PASSWORD");
		task.setTimeout(60000);
		int error_count = 0;
		for(int i = 0; i<200; i++){
			NTTelnetProbe telnetprobe = new NTTelnetProbe();
			NTTelnetReportData report = telnetprobe.runTest(task, "localhost");
			System.out.println((i+1) + ":" + report.getConnectTime());
			if(report.getConnectTime() == ERROR_CONNECT){
				error_count++;
				System.out.println("until " + i + " error count:" + error_count);
			}
		}
		System.out.println("final error:" + error_count);
		
		
		
	}

	@Override
	public boolean validTask(NTTaskBase task, NTReportDataBase report) {
		return false;
	}

}

/*
 * Control-channel client for BWTestSender. The constructor connects, sets BWTestSender.state to 1
 * and starts the reader thread. Send writes one line and flushes it. run reads lines, and for each
 * line that starts with '1' it uses the next two characters to move BWTestSender.state forward.
 * Numeric replies are parsed into b0 (for "01") or b (for "10").
 */
package com.pt.nt.probe.throughput.shendong;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;

public class TCPSender extends Thread {
	private boolean flag = true;
	private Socket s;
	private Socket incoming;
	private ServerSocket cs;
	private InputStream inStream;
	private OutputStream outStream;
	private Scanner in;
	private PrintWriter out;
	private PrintStream ps = null;
	private BufferedReader br;

	public TCPSender(String IpAddress, int port) {
		try {
			s = new Socket(IpAddress,port);
			System.out.println(IpAddress + ',' + port);
			br = new BufferedReader(new InputStreamReader(s.getInputStream()));
			ps = new PrintStream(s.getOutputStream());
			BWTestSender.state = 1;
			this.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void Send(String Message) {
		ps.println(Message);
		ps.flush();
	}

	public void stopThread() {
		// The flag is checked only between reads, so the thread ends after the next line or at end
		// of stream.
		flag = false;
	}

	public void run() {
		try {
			while (flag) {
				String str = br.readLine();			
				if (str == null) {
					break;
				}
				if (str.length() > 0) {
					if (str.charAt(0) == '1') {
						// A line starting with '1' must have at least three characters, or
						// substring throws.
						String temp = str.substring(1, 3);
						if (temp.equals("00")) {
							BWTestSender.state = 2;
							System.out.println("100");
						}
						if (temp.equals("01")) {
							BWTestSender.b0 = 0;
							// Parses digits from index 3 up to the comma, for example "1011000,"
							// gives 1000. A line with no comma throws
							// StringIndexOutOfBoundsException. The IOException handler does not
							// catch it, so the thread ends.
							for (int i = 3; str.charAt(i) != ','; i++) {
								BWTestSender.b0 *= 10;
								BWTestSender.b0 += (str.charAt(i) - 48);
							}
							BWTestSender.state = 3;
							System.out.println("101");
						}
						if (temp.equals("10")) {
							BWTestSender.b = 0;
							for (int i = 3; str.charAt(i) != ','; i++) {
								BWTestSender.b *= 10;
								BWTestSender.b += (str.charAt(i) - 48);
							}
							BWTestSender.state = 4;
							System.out.println("110");
						}
						if (temp.equals("11")) {
							BWTestSender.state = 5;
							System.out.println("111");
						}

					}
				}
				
				try {
					// Waits 200 ms after each line before reading the next.
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

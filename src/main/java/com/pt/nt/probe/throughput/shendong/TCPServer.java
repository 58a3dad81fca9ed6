/*
 * Control-channel server for BandWidthReciver. The constructor binds the port, blocks until a
 * single client connects, and starts the reader thread. Lines beginning with '0' set the
 * receiver's static fields: "000<port>," sets udpPort and state 1, "001" stops the pair loop and
 * sets state 2, "010" clears udpFlag and sets flag 1 and state 3, and "011" sets flag 0 and clears
 * udpFlag. Send writes one flushed line.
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

public class TCPServer extends Thread {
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

	public TCPServer(int port) {
		try {
			cs = new ServerSocket(port);
			System.out.println(port);
			// Only one connection is accepted, and the ServerSocket is never used again.
			incoming = cs.accept();	
			br = new BufferedReader(new InputStreamReader(incoming.getInputStream()));

			System.out.println("\ufffd\u00f5\ufffd " + incoming.getInetAddress() + " \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
			ps = new PrintStream(incoming.getOutputStream());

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
					char myChar = str.charAt(0);
					if (myChar == '0') {
						String temp = str.substring(1, 3);
						if (temp.equals("00")) {
							BandWidthReciver.state = 1;
							// udpPort is reset before the digits up to the comma are added, for
							// example "0008888," gives 8888. A line with no comma throws and ends
							// the thread.
							BandWidthReciver.udpPort = 0;
							for (int i = 3; str.charAt(i) != ','; i++) {
								BandWidthReciver.udpPort *= 10;
								BandWidthReciver.udpPort += (str.charAt(i) - 48);
							}
							System.out.println("000");
						}
						if (temp.equals("01")) {
							BandWidthReciver.udpFlag = 0;
							BandWidthReciver.state = 2;
							System.out.println("001");
						}
						if (temp.equals("10")) {
							BandWidthReciver.udpFlag = 0;
							BandWidthReciver.flag = 1;
							BandWidthReciver.state = 3;
							System.out.println("010");
						}
						if (temp.equals("11")) {
							// "011" leaves state unchanged. It only ends the stream loops.
							BandWidthReciver.flag = 0;
							BandWidthReciver.udpFlag = 0;
							System.out.println("011");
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

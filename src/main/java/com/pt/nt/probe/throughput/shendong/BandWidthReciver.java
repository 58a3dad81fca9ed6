/*
 * Receiver side of the bandwidth test. It accepts the TCP control connection, opens UDP on the
 * port the sender announces, estimates bandwidth from packet pairs and then from timed streams,
 * and reports each result back. The static fields state, udpPort, udpFlag and flag are shared with
 * the TCPServer reader thread, which writes them as control lines arrive. main calls getConnect,
 * packetPair, secondInteration and getDisconnect in that order.
 */
package com.pt.nt.probe.throughput.shendong;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class BandWidthReciver {
	static int Large_Packet_Size = 1500;
	static int Small_Packet_Size = 40;
	static int Times_of_Probe = 100;
	static int Probe_Interval = 20;
	static double Start_Number = 1.5;
	static double Iteration_Number = 1.5;
	static int Second_Packet_Size = 1500;
	static int Test_Time = 10;
	static double Compare_Num = 0.9;
	static int state = 0;
	static int udpPort = 0;
	static TCPServer myServer;
	static int flag = 1;
	static DatagramSocket ds = null;
    static DatagramPacket dp = null;
    static int udpFlag = 0;

	public static void getConnect(int port) throws InterruptedException {
		// The TCPServer constructor blocks until the sender connects. state becomes 1 only after
		// "000<port>," is read, so udpPort is set before the UDP socket is bound.
		myServer = new TCPServer(port);
		while(state == 0) {
			Thread.sleep(100);
		}
		myServer.Send("100");
		
		try {
			ds = new DatagramSocket (udpPort);
		} catch ( SocketException e)
		{
			e.printStackTrace ();
			System. exit (-1);
		}
		// packetPair keeps receiving until "001" clears udpFlag.
		udpFlag = 1;
	}
	/**
	 * Keeps only the whole part, truncated toward zero. For example, 1234.9 gives "1234" and -1.5
	 * gives "-1".
	 */
	public static String doubleToString(double num){
    	String str = "";
    	int a = (int)num;
    	double b = num-a;
    	str = Integer.toString(a);
    	return str;
    }

	public static void packetPair() throws InterruptedException {
		double dw = 0;
		double tempd = 0;
		int n = 0;
		int udpState = 0;
		long time1 = 0,time2 = 0,time3 = 0,time4 = 0;
		long lasttime = 0;
		while(udpFlag == 1) {
			
			dp = new DatagramPacket (new byte [Second_Packet_Size],Second_Packet_Size);
			try {
				ds.receive(dp);
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}
			long rtime = System.nanoTime();

			byte[] bb = dp.getData();
			int len = Math.min(dp.getLength(), bb.length);
			
			
			long time = 0;
			int i = 2;
			// Reads the decimal timestamp from byte 2 up to the first comma. For example,
			// "2,12345," gives 12345. A datagram with no comma within its length is skipped.
			while(i < len && (char)bb[i] != ',') {
				time *= 10;
				time += (char)bb[i] - 48;
				i++;
			}
			if(i >= len) {
				continue;
			}
			// Sequence numbers are accepted only in the order 1, 2, 3, 4, each with a larger
			// timestamp than the one before. A 1 always restarts the group.
			int num = (char)bb[0] - 48;
			if((num == 1)) {
				udpState = 1;
				lasttime = time;
				time1 = rtime;
			}
			else if (udpState == 1&&num == 2&&time>lasttime) {
				udpState = 2;
				lasttime = time;
				time2 = rtime;
			}
			else if (udpState == 2&&num == 3&&time>lasttime) {
				udpState = 3;
				lasttime = time;
				time3 = rtime;
			}
			else if (udpState == 3&&num == 4&&time>lasttime) {
				udpState = 4;
				lasttime = time;
				time4 = rtime;
			}
			System.out.println(time1 + "," + time2 + "," + time3 + "," + time4);

			if(udpState == 4) {
				// plustime is the arrival gap of the large pair minus the gap of the small pair,
				// in nanoseconds. It is clamped to at least 1 to avoid dividing by zero or getting
				// a negative result.
				long plustime = time2-time1-(time4-time3);
				if(plustime <= 0) {
					plustime = 1;
				}
				// Uses integer division on (1500-40)*100000. For example, plustime = 146000 gives
				// 146000000/146000 = 1000.
				tempd = ((Large_Packet_Size - Small_Packet_Size))*100000 / plustime;
				// Keeps a running mean over completed groups, computed as (dw*n + tempd)/(n+1).
				if(n == 0) {
					dw = tempd;
					n++;
				}
				else {
					dw = dw*n + tempd;
					n++;
					dw /= n;
				}
			}
			Thread.sleep(Probe_Interval);
		}
		String str = doubleToString(dw);
    	str += ',';
    	System.out.println("PP\ufffd\ufffd\ufffd\ufffd" + str);
		// Reports the integer estimate, for example "1011000,".
		myServer.Send("101"+str);

	}
	/**
	 * Runs stream rounds until "011" sets flag to 0. Each round waits for state to leave 2 (the
	 * "010" line sets it to 3). It then counts datagrams until the whole seconds since the first
	 * one exceed Test_Time, meaning at least 11000 ms. It replies "110<rate>,", where rate is
	 * bytes per millisecond. For example, 11000 datagrams in 11000 ms give 1500.
	 */
	public static void secondInteration() throws InterruptedException {
		while(flag == 1) {
			while(state == 2 && flag == 1) {
				Thread.sleep(100);
			}
			if(flag == 0) {
				break;
			}

			int num = 0;
			double dw = 0;
			long testTime = 0;
			long starttime = 0;
			udpFlag = 1;
			while(udpFlag == 1) {
				dp = new DatagramPacket (new byte [Second_Packet_Size],Second_Packet_Size);
				try {
					ds.receive(dp);
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				long rtime = System.nanoTime();
				byte[] bb = dp.getData();
				int len = Math.min(dp.getLength(), bb.length);
				String str = "";
				int i = 0;				
				while(i < len && (char)bb[i] != ',') {				
					str += (char)bb[i];
					i++;
				}
				if(i >= len) {
					continue;
				}
				if(num == 0) {
					num++;
					starttime = rtime;
				}
				else {
					num++;
					// Converts nanoseconds to milliseconds.
					testTime = (rtime - starttime)/1000000;
					if(testTime / 1000 > Test_Time)
						break;
				}
			
			}	
			// With fewer than two datagrams, testTime stays 0 and the rate is reported as 0.
			dw = testTime > 0 ? (double)Second_Packet_Size*num / testTime : 0;
			String str = doubleToString(dw);
	    	str += ',';
			// Setting state back to 2 makes the next round wait for the sender's next "010".
			state = 2;
			udpFlag = 1;
	    	System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+str);
			myServer.Send("110" + str);
		}
	}
	/**
	 * Sends "111", stops the control thread and closes the UDP socket.
	 */
	public static void getDisconnect() {
		myServer.Send("111");
		myServer.stopThread();
		ds.close();
		System.out.println("end");
	}
	public static void main(String[] args) throws InterruptedException {
		System.out.println(10);
		getConnect(8188);
		packetPair();
		secondInteration();
		getDisconnect();
	}


}

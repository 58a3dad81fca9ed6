/*
 * Sender side of a two-phase bandwidth test run against BandWidthReciver. It uses TCP control
 * lines and UDP data. Progress is tracked in the static state field. The TCPSender reader thread
 * advances state when replies arrive, while each phase sends a control code and polls state every
 * 100 ms until it moves on. main runs the phases in order: connect, packet pair, repeated paced
 * streams, and disconnect.
 */
package com.pt.nt.probe.throughput.shendong;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class BWTestSender{
	static int Large_Packet_Size = 1500;
	static int Small_Packet_Size = 40;
	static int Times_of_Probe = 100;
	static int Probe_Interval = 20;
	static double Start_Number = 1.5;
	static double Iteration_Number = 1.5;
	static int Second_Packet_Size = 1500;
	static int Test_Time = 10;
	static double Compare_Num = 0.9;
	/**
	 * State 0 means not connected and 1 means connected. The replies 100, 101, 110 and 111 move it
	 * to 2, 3, 4 and 5 in turn.
	 */
	static int state = 0;
	static TCPSender mySender;
	static double bw = 0;
	static double b0 = 0;
	static double b = 0;
	static int udpPort = 8888;

	public static void getConnect(String dest_ip , int dest_port) throws InterruptedException {
		mySender = new TCPSender(dest_ip,dest_port);
		while(state == 0) {
			Thread.sleep(100);
		}
		
		String str = Integer.toString(udpPort);
		str += ',';
		// Announces the UDP port as "000" plus the port digits plus a comma, for example
		// "0008888,". The receiver reads the digits up to the comma.
		mySender.Send("000" + str);
		
		while(state == 1) {
			Thread.sleep(100);
		}
		
	}

	public static void packetPair(String dest_ip) throws InterruptedException {
		try {
			InetAddress ia = InetAddress.getByName(dest_ip);
			DatagramSocket socket = new DatagramSocket();
			socket.connect(ia, udpPort);
			
			// In each round, two 1500-byte packets go out, then two 40-byte packets, then a 20 ms
			// pause. Each payload is "<seq>,<nanoTime>," padded with zero bytes. The receiver
			// reads seq from byte 0 and the timestamp from byte 2.
			for (int i = 0; i < Times_of_Probe; i++) {
				byte[] bigbuffer = new byte[Large_Packet_Size];
				int num = 1;
				String str = Integer.toString(num);
				long time = System.nanoTime();
				str += ','+Long.toString(time)+',';
				bigbuffer = Arrays.copyOf(str.getBytes(), Large_Packet_Size);
				DatagramPacket dp = new DatagramPacket(bigbuffer, bigbuffer.length);
				socket.send(dp);
				
				num = 2;
				str = Integer.toString(num);
				time = System.nanoTime();
				str += ','+Long.toString(time)+',';
				bigbuffer = Arrays.copyOf(str.getBytes(), Large_Packet_Size);
				dp = new DatagramPacket(bigbuffer, bigbuffer.length);
				socket.send(dp);
				
				byte[] smallbuffer = new byte[Small_Packet_Size];
				num = 3;
				str = Integer.toString(num);
				time = System.nanoTime();
				str += ','+Long.toString(time)+',';
				smallbuffer = Arrays.copyOf(str.getBytes(), Small_Packet_Size);
				dp = new DatagramPacket(smallbuffer, smallbuffer.length);
				socket.send(dp);
				
				num = 4;
				str = Integer.toString(num);
				time = System.nanoTime();
				str += ','+Long.toString(time)+',';
				smallbuffer = Arrays.copyOf(str.getBytes(), Small_Packet_Size);
				dp = new DatagramPacket(smallbuffer, smallbuffer.length);
				socket.send(dp);
				Thread.sleep(Probe_Interval);
			}
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Ends the pair phase. The "101<b0>," reply stores the receiver's estimate in b0 and sets
		// state to 3.
		mySender.Send("001");
		System.out.println("ppjieshu");
		while(state == 2) {
			Thread.sleep(100);
		}
	}

	public static void secondInteration(String dest_ip) throws InterruptedException {
		// The first stream rate is 1.5 times the packet-pair estimate.
		bw = b0*Start_Number;
		b = b0*Start_Number;
		int flag = 0;
		// The first round keeps the start rate. Each later round multiplies bw by 1.5.
		while (flag < 2) {
			state = 3;
			if(flag == 0) {
				flag = 1;
			}
			else {
				bw *= Iteration_Number;
			}

			// time is the gap per packet and num is packets for twice Test_Time. For example, b0 =
			// 1000 gives bw = 1500, time = 1500/1500 = 1.0, and num = (int)(10*2/1.0) = 20.
			double time = (double)Second_Packet_Size/bw;
			int num = (int)(Test_Time*2/time);
			System.out.println(num);
			try {
				InetAddress ia = InetAddress.getByName(dest_ip);
				DatagramSocket socket = new DatagramSocket();
				socket.connect(ia, udpPort);
				for (int i = 0; i < num; i++) {
					System.out.println(i);
					System.out.println(num);
					double t1 = System.nanoTime();
					byte[] buffer = new byte[Second_Packet_Size];
					InetAddress address = InetAddress.getLocalHost();
					String message = address.toString() + ',';
					buffer = Arrays.copyOf(message.getBytes(), Second_Packet_Size);
					DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
					socket.send(dp);
					double t2 = System.nanoTime();
					// The measured send cost t3 is subtracted from the gap, and the thread sleeps
					// only if some gap remains.
					double t3 = (double)(t2-t1)/100000;
					if(time-t3 > 0){
						Thread.sleep((long)(time-t3));
					}
				}
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Ends this stream round. The "110<b>," reply stores the measured rate in b and sets
			// state to 4, which releases the wait below.
			mySender.Send("010");
			System.out.println("send010");
			while(state == 3) {
				Thread.sleep(100);
			}
			System.out.println(b+44+Compare_Num*bw);
			// Stops once the measured rate falls below 90% of the sent rate. With bw = 1500, b =
			// 1300 is under 1350 and stops the loop, while b = 1400 starts another round at 2250.
			if(b < Compare_Num*bw) {
				flag = 2;
			}
		}
	}

	/**
	 * The parameter b hides the static field b. main passes the static value in.
	 */
	public static void getDisconnect(double b) throws InterruptedException {
		System.out.println(b0);
		System.out.println(bw);
		System.out.println(b);
		// The "111" reply sets state to 5, which ends the wait.
		mySender.Send("011");
		while(state == 4) {
			Thread.sleep(100);
		}
		mySender.stopThread();
		System.out.println(b);
	}

	public static void main(String[] args) throws InterruptedException {
		getConnect("127.0.0.1",8188);
		packetPair("127.0.0.1");
		secondInteration("127.0.0.1");
		getDisconnect(b);
	}

}

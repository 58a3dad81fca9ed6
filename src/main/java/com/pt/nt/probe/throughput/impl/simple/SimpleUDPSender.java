/*
 * Runs the simple throughput test against one target: it floods 944-byte UDP datagrams for a timed
 * window, then asks ThroughputTCPSender for the rate measured under the same test id. A first run,
 * paced by 1 ms sleeps, gives a send rate in packets per second. If the reported throughput is
 * under 60% of that rate, the first result is returned; otherwise an unpaced second run under a
 * fresh id is reported. send15Seconds, createData and send share the socket, buf and sendPackages
 * fields, so createData must run before any sending.
 */
package com.pt.nt.probe.throughput.impl.simple;

import com.pt.nt.probe.throughput.NTThroughputConfig;
import com.pt.nt.probe.throughput.impl.NTThroughputIDPool;
import com.pt.nt.probe.throughput.impl.tcp.ThroughputTCPSender;
import com.pt.nt.util.ByteUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class SimpleUDPSender {
	
	public boolean stop = false;
	private static final int packageSize = 944;
	
	private long sendPackages;
	
	DatagramSocket socket = null;
	
	/**
	 * The loop ends only when stop becomes true; stop is public, and the TimerThread is given this
	 * sender.
	 */
	private void send15Seconds(int sleep) throws IOException {
		sendPackages = 0;
		stop = false;
		TimerThread monitor = new TimerThread(this);
		monitor.start();

		while (true) {
			if (stop){
				return;
			}

			send(buf);
			sendPackages++;
			
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void send15Seconds() throws IOException {
		sendPackages = 0;
		stop = false;
		TimerThread monitor = new TimerThread(this);
		monitor.start();
		
		while(true) {
			if (stop) {
				return;
			}

			send(buf);
			sendPackages++;
		}
	}
	
	private byte[] buf;
	
	private void createData(int id) {
		byte b = ByteUtil.I2B(id);
		SimplePackage pack = new SimplePackage();
		buf = pack.encode(b, packageSize);
	}
	public Float runTest(String targetIp) {
		if(targetIp == null) {
			return null;
		}
		InetAddress addr = null;
		try {
			addr = InetAddress.getByName(targetIp);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			return null;
		}
		try {
			socket = new DatagramSocket();
			socket.connect(addr, NTThroughputConfig.UDP_PORT);
		} catch (SocketException e) {
			e.printStackTrace();
			return null;
		}
		
		// Both ids are drawn up front so the two runs report under different keys.
		int id1 = NTThroughputIDPool.generate();
		int id2 = NTThroughputIDPool.generate();
		
		createData(id1);
		
		Float speed = null;
		try {
			send15Seconds(1);
			// The count is divided by 15.0, treating the window as 15 seconds. SimpleTest counts
			// each packet as 944 + 80 = 1024 bytes, so one packet per second is about one KB/s and
			// the two rates compare directly.
			speed = (float) (sendPackages / 15.0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Float throughput = ThroughputTCPSender.getSpeed(targetIp, id1);
		ThroughputTCPSender.clear(targetIp, id1);
		if(speed != null && throughput != null) {
			System.out.println("第一次测试结果：" + throughput + "KB/s");
			// Example: 15000 packets give a speed of 1000; a reported 500 KB/s is under 600, so it
			// is returned without a second run.
			if(throughput < (0.6 * speed)) {
				socket.close();
				return throughput;
			}
		}
		
		// 执行第二次测试，以其为准
		speed = null;
		createData(id2);
		try {
			send15Seconds();
			speed = (float) (sendPackages / 15.0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		socket.close();
		throughput = ThroughputTCPSender.getSpeed(targetIp, id2);
		ThroughputTCPSender.clear(targetIp, id2);
		return throughput;
	}

	private void send(byte[] bytes) throws IOException {
		DatagramPacket dp = new DatagramPacket(bytes, bytes.length);
		socket.send(dp);
	}
}

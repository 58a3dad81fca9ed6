/*
 * Sends the packet-pair probe to one target over UDP. For each of Times_of_Probe rounds it sends
 * two Large_Packet_Size packets, then two Small_Packet_Size packets, with sequence numbers 1 to 4,
 * all sharing test number round+1 and the caller's id. The 20 ms pauses set the sender-side gap,
 * which PPTest subtracts using the embedded timestamps.
 */
package com.pt.nt.probe.throughput.impl.pp;

import com.pt.nt.probe.throughput.NTThroughputConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class PPUDPSender {
	public PPUDPSender() {
		
	}
	
	DatagramSocket socket = null;
	
	public boolean runTest(String targetIp, int id) {
		if(targetIp == null) {
			return false;
		}
		InetAddress addr = null;
		try {
			addr = InetAddress.getByName(targetIp);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			return false;
		}
		try {
			socket = new DatagramSocket();
			// Connecting fixes the destination, so send can build datagrams without an address.
			socket.connect(addr, NTThroughputConfig.UDP_PORT);
		} catch (SocketException e) {
			e.printStackTrace();
			return false;
		}
		
		PPPackage pack = new PPPackage();
		try {
			for (int i = 0; i < NTThroughputConfig.Times_of_Probe; i++) {
				// PPPackage.encode rejects test numbers above 120 and returns null, so more than
				// 120 rounds would make send throw, and the catch below absorbs that.
				int testNo = i+1;
				byte[] big1 = pack.encode(id, NTThroughputConfig.Large_Packet_Size, testNo, 1);
				send(big1);
				Thread.sleep(20);
				byte[] big2 = pack.encode(id, NTThroughputConfig.Large_Packet_Size, testNo, 2);
				send(big2);
				Thread.sleep(20);
				byte[] small1 = pack.encode(id, NTThroughputConfig.Small_Packet_Size, testNo, 3);
				send(small1);
				Thread.sleep(20);
				byte[] small2 = pack.encode(id, NTThroughputConfig.Small_Packet_Size, testNo, 4);
				send(small2);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		socket.close();
		// Returns true once sending ends, whether all rounds completed or an exception stopped
		// them.
		return true;
	}

	private void send(byte[] bytes) throws IOException {
		DatagramPacket dp = new DatagramPacket(bytes, bytes.length);
		socket.send(dp);
	}
}

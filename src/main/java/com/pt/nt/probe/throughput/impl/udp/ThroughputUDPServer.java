/*
 * Single UDP listener thread for incoming throughput test packets. getInstance creates the shared
 * instance on its first call. _start binds the socket to NTThroughputConfig.UDP_PORT, ending the
 * process if that fails, and then starts the thread. run loops forever, reusing one 1500-byte
 * packet. It uses the first byte to route each datagram to the PP or SIMPLE decoder and hands the
 * decoded package, tagged with the sender's host address, to the matching manager.
 */
package com.pt.nt.probe.throughput.impl.udp;

import com.pt.nt.probe.throughput.NTThroughputConfig;
import com.pt.nt.probe.throughput.impl.MessageType;
import com.pt.nt.probe.throughput.impl.pp.PPPackage;
import com.pt.nt.probe.throughput.impl.pp.PPPackageManager;
import com.pt.nt.probe.throughput.impl.simple.SimplePackage;
import com.pt.nt.probe.throughput.impl.simple.SimpleTestManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class ThroughputUDPServer extends Thread {

	public ThroughputUDPServer(){
		// The same 1500-byte buffer is reused for every receive, so longer datagrams are cut to
		// 1500 bytes.
		dp = new DatagramPacket (new byte[1500], 1500);
	}

    public void send (DatagramSocket udp){
        
    }
    
	private DatagramSocket ds = null;
    private DatagramPacket dp;
    
	static ThroughputUDPServer _instance = null;
	public static  ThroughputUDPServer getInstance(){
		if(_instance == null)
			_instance = new ThroughputUDPServer();
		return _instance;
	}
	
	/**
	 * Call this once. Thread.start throws IllegalThreadStateException on a second call.
	 */
	public void _start(){
		
		try {
			ds = new DatagramSocket(NTThroughputConfig.UDP_PORT);
		} catch (SocketException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		this.start();
	}
	
	
    public void run(){
    	
    	while(true){
	    	try {
				ds.receive(dp);
			} catch (IOException e) {
				e.printStackTrace();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			
			byte[] bb = dp.getData();
			int len = dp.getLength();
			
			// too short to be a test packet, skip it
			if(len < 10){
				continue;
			}
			
			// The first byte selects the message type. Datagrams of any other type are ignored.
			if(bb[0] == MessageType.PP){
				
				PPPackage pack = new PPPackage();
				boolean decode = pack.decode(bb, len, dp.getAddress().getHostAddress());
				
				if(decode){
					try {
						// Exceptions from the manager are only printed, so one bad package does
						// not stop the receive loop.
						PPPackageManager.getInstance().arrive(pack);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}else if(bb[0] == MessageType.SIMPLE){
				
				SimplePackage pack = new SimplePackage();
				pack.decode(bb, len);
				pack.setIP(dp.getAddress().getHostAddress());
				
				try {
					SimpleTestManager.getInstance().arrive(pack);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
    	}
    }
}

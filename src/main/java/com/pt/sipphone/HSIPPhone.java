/*
 * Starts, configures and shuts down the test SIP phone. init creates a file logger in the working
 * directory, sets up the callee manager, keeps the socket server and starts the call cleaner
 * timer, and stop undoes these and exits the JVM. The setters write the static HSIPPhoneConfig
 * read by the SIP listener.
 */
package com.pt.sipphone;

import com.pt.nt.common.socket.DCSocketServer;
import com.pt.nt.probe.common.InnerSocketServer;

import net.sourceforge.peers.Logger;

public class HSIPPhone {
		

	private Logger logger = null;
	HRTPReceiver receiver;
	DCSocketServer socketserver;
	public HSIPPhone(){

	}
	
	public void init(DCSocketServer server){
		String userdir = ".";
		logger = new net.sourceforge.peers.FileLogger(userdir);
		
		CalleeManager.getInstance().init(userdir, logger);
		
		this.socketserver = server;
		
		CallCleaner.startTimer();
	}
	
	public void start(){
		System.out.println("H sip phone OK.");
	}
	
	public void stop() {
		
		CalleeManager.getInstance().close();
		if(receiver!=null) {
			receiver.stopReceiving();
		}
		// The exit is delayed 1.5 s on its own thread so the socket server and cleaner timer below
		// can still stop; init must have run first, or socketserver is null.
		Thread exitThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}

				System.exit(0);
			}
		});
		exitThread.start();
		
		socketserver.stop();
		
		CallCleaner.stopTimer();
	}
		
	public static void main(String[] args) {
		
		InnerSocketServer.start();
		HSIPPhone phone = new HSIPPhone();
		phone.init(InnerSocketServer.getSocketServer());
		phone.start();
		
		System.out.println("开始呼叫");
		HCaller caller = new HCaller();
		caller.makeCall("192.168.1.103", 6060);
		System.out.println("等待对方接听");
		
		
	}
	
	public void setPeerId(String peerId){
		HSIPPhoneConfig.localPeerId = peerId;
	}
	
	public void setPeerIP(String peerIp){
		HSIPPhoneConfig.localIP =peerIp;
	}
	
	public void setPickupDelay(int sec){
		// Converts seconds to milliseconds, so 3 becomes 3000.
		HSIPPhoneConfig.pickupDelay=sec*1000;
	}
	
	public void startPlaySound(){
		HSIPPhoneConfig.playSound=true;
	}
	
	public void closePlaySound(){
		HSIPPhoneConfig.playSound=false;
	}

}

/*
 * Streams a prerecorded audio clip to one remote UDP endpoint as RTP, one 160-byte payload about
 * every 20 ms. run loads the raw audio from AudioData and encodes it to PCMU when the codec name
 * is "PCMU". It then slices the audio, stamps each slice and paces the sends, while send
 * serializes each packet and counts it on the caller. setCaller must be called before start, since
 * send updates the caller's sentPackages and the first payload byte comes from the call id. The
 * loop ends at the end of the clip or once stopSending sets isStop.
 */
package com.pt.sipphone;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Random;

import net.sourceforge.peers.media.PcmuEncoder;
import net.sourceforge.peers.rtp.RtpPacket;
import net.sourceforge.peers.rtp.RtpParser;

public class HRTPSender  extends Thread{
	DatagramSocket datagramSocket;
	int remotePort;
	InetAddress remoteAddr;
	String encoded;
	int callSeq = 0;
	private HCaller caller;
	public void setCaller(HCaller caller){
		this.caller = caller;
		// The third "@"-separated field of the call id becomes callSeq, so "a@b@7" gives 7, while
		// fewer fields or a non-number keep 0.
		String[] parts = this.caller.callId.split("@");
		if(parts.length>2){
			try{
				callSeq = Integer.parseInt(parts[2]);
			}catch (Exception e) {
			}
		}
		
		
	}
	
	public HRTPSender(String remoteAddr, int remotePort,String encoded){
		this.encoded = encoded;
		try {
			this.remoteAddr = InetAddress.getByName(remoteAddr);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		this.remotePort = remotePort;
		
		try {
			datagramSocket = new DatagramSocket();
			// The timeout is in milliseconds and only affects receives, not the sends made here.
			datagramSocket.setSoTimeout(1000000);
		} catch (SocketException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Starts true and is cleared by run, so a stopSending call made before the thread starts is
	 * overwritten.
	 */
	boolean isStop = true;
	public void stopSending(){
		this.isStop = true;
	}
	
	public void run(){
		
		this.isStop = false;
		
		byte[] rawData = AudioData.getAudioRawData();
		byte[] encodedData = null;
		if(encoded!=null && encoded.equals("PCMU")) {
			PcmuEncoder pcmuEncoder = new PcmuEncoder(null, null, false, null, null, null);
			encodedData = pcmuEncoder.process(rawData, rawData.length);
		}
			
		/*
		 * audio stream. payload type: PCMU/8000. 8000 Hertz, Mono, 8 bit
		 */
		
		RtpPacket rtpPacket = new RtpPacket();
		
		//RTP version
		rtpPacket.setVersion(2);
		
		rtpPacket.setPadding(false);
		
		rtpPacket.setExtension(false);
		
		rtpPacket.setCsrcCount(0);
		
		rtpPacket.setMarker(false);
		
		rtpPacket.setPayloadType(0);
		
		Random random = new Random();
		int sequenceNumber = random.nextInt();
		rtpPacket.setSequenceNumber(sequenceNumber);
		
		rtpPacket.setSsrc(random.nextInt());

		/*
		 * timestamp: 160 = 8000 / (1000/frameSize) where: 8000 is the
		 * number of samples per second 1000 / frameSize the number of
		 * frames per second
		 */
		int timestamp = 0;
		
		long sleepTime=0;
		long deltaSleepTime=0;
		
		long lastSentTime = System.nanoTime();
		boolean isFirstTime = true;
		
		// one packet every 20 ms
		int dataLength = 160;
		// The same buffer is reused for every packet, because send serializes each packet before
		// the buffer is refilled.
		byte[] data = new byte[dataLength];
		int offset = 0;
		while (!this.isStop) {
			
			// A trailing part of the clip shorter than 160 bytes is never sent.
			if (offset + dataLength > encodedData.length) {
				break;
			}
			System.arraycopy(encodedData,offset, data, 0, dataLength);
			offset += dataLength;
			// first payload byte carries the call sequence number
			data[0] = (byte)callSeq;
			
			// The cast stored in data[0] keeps only callSeq's low 8 bits, so 300 arrives as 44.
			rtpPacket.setData(data);
			rtpPacket.setSequenceNumber(sequenceNumber++);
			// The timestamp advances 160 samples per packet, which is 20 ms at 8000 Hz, so the
			// first packet carries 160.
			timestamp += dataLength;
			rtpPacket.setTimestamp(timestamp);
			// The first packet goes out at once and only sets the reference time for pacing.
			if(isFirstTime){
				send(rtpPacket);
				lastSentTime = System.nanoTime();
				isFirstTime = false;
				continue;
			}
			// The target gap is 19.5 ms since the last send, plus any carried negative correction;
			// with 2 ms already elapsed this gives 17,500,000 ns, slept as Math.round(17.5f) = 18
			// ms.
			sleepTime = 19500000-(System.nanoTime() - lastSentTime)+deltaSleepTime;
			if(sleepTime>0){
				try {
					Thread.sleep(Math.round(sleepTime/1e6f));
				} catch (InterruptedException e) {
					e.printStackTrace();
					datagramSocket.close();
					return ;
				}
				send(rtpPacket);
				lastSentTime = System.nanoTime();
				deltaSleepTime = 0;
				
			}else{
				send(rtpPacket);
				lastSentTime = System.nanoTime();
				
				// Only lateness beyond a whole 20 ms frame is carried: a sleepTime of -25,500,000
				// ns stores -5,500,000, shortening the next wait by 5.5 ms, and the sleeping
				// branch resets the carry to 0.
				if(sleepTime<-20000000){
					deltaSleepTime = sleepTime+20000000;
				}
			}
			
		}
		datagramSocket.close();
	}
	
	void send(RtpPacket rtpPacket){
		RtpParser rtpParser = new RtpParser(null);
		
		byte[] buf = rtpParser.encode(rtpPacket);
		System.out.println(buf.length);
		DatagramPacket datagramPacket = new DatagramPacket(
				buf, buf.length, remoteAddr, remotePort);

		try {
			datagramSocket.send(datagramPacket);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The packet is counted even when the send threw an IOException.
		caller.sentPackages++;
	}
	
}

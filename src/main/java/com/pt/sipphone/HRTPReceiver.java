/*
 * Background UDP listener on the UserAgent's RTP port. It counts incoming RTP packets against
 * matching callee records and can play them. startReceiving opens the sound output and runs the
 * loop on a new thread; stopReceiving clears running, so the loop exits within about one socket
 * timeout, and closes the sound output. For each packet, the sender address, the local IP and the
 * first payload byte form the call ID used to update that HCallee.
 */
package com.pt.sipphone;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import net.sourceforge.peers.media.PcmuDecoder;
import net.sourceforge.peers.media.javaxsound.JavaxSoundManager;
import net.sourceforge.peers.rtp.RtpPacket;
import net.sourceforge.peers.rtp.RtpParser;
import com.pt.sipphone.util.HCallUtil;
import net.sourceforge.peers.sip.core.useragent.UserAgent;

/**
 * RTP listener, can play voice from speaker
 * 
 */
class HRTPReceiver implements Runnable {
    /**
     * Receive timeout in milliseconds; it bounds how long the loop takes to notice that running
     * was cleared.
     */
    public static final int TIMEOUT = 100;
    boolean running = false;
    DatagramSocket datagramSocket;
    JavaxSoundManager soundManager;

    public HRTPReceiver() {
		// caution for the display name
		// display name may contain space
		soundManager = new JavaxSoundManager(false, null, "phoneTest");
    }

    public void startReceiving() {
	soundManager.init();
	running = true;
	Thread thread = new Thread(this);
	thread.start();
    }

    public void stopReceiving() {
	running = false;
	soundManager.close();
    }

    @Override
    public void run() {
	UserAgent userAgent = CalleeManager.getInstance().getUserAgent();
	InetAddress localAddress = userAgent.getConfig().getLocalInetAddress();
	int localPort = userAgent.getRtpPort();
	try {
	    datagramSocket = new DatagramSocket(localPort, localAddress);
	    datagramSocket.setSoTimeout(TIMEOUT);
	} catch (SocketException e1) {
			e1.printStackTrace();
	    return;
	}

	int receiveBufferSize = 0;
	try {
	    receiveBufferSize = datagramSocket.getReceiveBufferSize();
	} catch (SocketException e) {
			e.printStackTrace();
	    datagramSocket.close();
	    return;
	}
	// Sized to the socket's receive buffer so a datagram is not truncated.
	byte[] buf = new byte[receiveBufferSize];
	DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
	RtpParser rtpParser = new RtpParser(null);
	RtpPacket rtpPacket = null;
	while (running) {
	    try {
		datagramSocket.receive(datagramPacket);
	    } catch (SocketTimeoutException e) {
		// A timeout only means that no packet arrived, so the loop re-checks running.
		continue;
	    } catch (IOException e) {
		// Other I/O errors back off for one second before the next receive.
		try {
		    Thread.sleep(1000);
				} catch (Exception e1) { }
		continue;
	    }
	    InetAddress remoteAddress = datagramPacket.getAddress();
	    int remotePort = datagramPacket.getPort();
	    byte[] data = datagramPacket.getData();
	    int offset = datagramPacket.getOffset();
	    int length = datagramPacket.getLength();
	    // The packet is copied because buf is reused by the next receive.
	    byte[] rtpPacketData = new byte[length];
	    System.arraycopy(data, offset, rtpPacketData, 0, length);
	    rtpPacket = rtpParser.decode(rtpPacketData);
	    // Datagrams the parser cannot decode are skipped.
	    if (rtpPacket == null) {
		continue;
	    }

	    receivedRtpPacket(rtpPacket, remoteAddress.getHostAddress());
	}
	// stopReceiving ends the loop; the RTP port is freed for the next startReceiving
	datagramSocket.close();

    }

    private void receivedRtpPacket(RtpPacket rtpPacket, String caller) {
	byte[] payload = rtpPacket.getData();
	// Packets with an empty payload are dropped, because the first byte is needed to build the
	// call ID.
	if (payload == null || payload.length == 0) {
	    return;
	}
	byte b = payload[0];
	// The first payload byte is part of the call ID, so this must match how the sending side
	// builds its IDs through HCallUtil.
	String id = HCallUtil.generateHCallID(caller, HSIPPhoneConfig.localIP, b);
	HCallee call = CalleeManager.getInstance().getCall(id);
	if (call != null) {
	    long now = System.currentTimeMillis();
	    // A negative firstRTPTime marks that no packet has been seen yet, so only the first packet
	    // sets it.
	    if (call.firstRTPTime < 0) {
		call.firstRTPTime = now;
	    }
	    call.lastRTPTime = now;
			call.receivedPackages++;
		}

	// Packets are played even when no matching callee is found; each payload is decoded as PCMU
	// with a new decoder.
	if (HSIPPhoneConfig.playSound) {
	    byte[] data = rtpPacket.getData();
	    PcmuDecoder decoder = new PcmuDecoder();
	    byte[] buffer = decoder.process(data);
	    soundManager.writeData(buffer, 0, buffer.length);
	}
    }

}

package com.pt.nt.probe.tcp;

import com.pt.nt.probe.NTSocketMsg;

import java.io.IOException;
import java.net.Socket;

/**
 * This class is the handler for the operation on each single socket connection
 * 
 * 
 */
public class NTTCPServerSocketHandler implements Runnable {

	private Socket incoming;
	private NTSocketMsg ackMsg = new NTSocketMsg(0, 0, 0, "ack");
	NTSocketMsg recvMsg = new NTSocketMsg(0, 0, 0, "");

	public NTTCPServerSocketHandler(Socket sk) {
		this.incoming = sk;
	}

	@Override
	public void run() {
		try {
			try {
				while (true) {

					// receive the message from the client
					byte[] bRecv = new byte[2048];
					// A single read is taken as one whole message, so the ack echoes only what
					// this read returned.
					if (incoming.getInputStream().read(bRecv) < 0) {
						break;
					}

					setAckMsg(bRecv);

					//send ack msg to the client
					incoming.getOutputStream().write(ackMsg.getPackage());

					//over
					if (recvMsg.getTotalPackage() == recvMsg.getID() + 1) { 
						break;
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				incoming.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Echoes ID, send time and total count so the client can match the ack and compute the round
	 * trip.
	 */
	private void setAckMsg(byte[] recv){
		
		recvMsg.readFromBytes(recv);
		
		ackMsg.setID(recvMsg.getID());
		ackMsg.setTime(recvMsg.getTime());
		ackMsg.setTotalPackage(recvMsg.getTotalPackage());
		
	}
}

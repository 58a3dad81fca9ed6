/*
 * Receives echoed packets on the socket it shares with the sender and records one delay per packet
 * ID. It stops once every expected packet has arrived, when stopThread is called, or when the
 * task's test time runs out. The probe starts it before sending, then stops and joins it and reads
 * the delays, the ack count and the out-of-order count.
 */
package com.pt.nt.probe.udp;

import com.hongganju.communication.data.peerTask.nt.NTUDPTask;
import com.hongganju.communication.data.reportData.nt.NTUDPReportData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

// 监听器 用于接收回送的包并记录时延
public class NTUDPListener extends Thread
{

	private byte[]						buffer		= new byte[2048];
	private DatagramSocket				datasocket	= null;
	private DatagramPacket				packet		= new DatagramPacket(this.buffer, this.buffer.length);
	private boolean						isDone;
	/**
	 * Indexed by packet ID; -1 means no reply has been recorded for that ID.
	 */
	private int[]						delays;
	private int							count		= 0;
	private NTUDPTask					task;
	private NTUDPReportData				report;
	private NTUDPMsg					msg;

	/**
	 * Largest send time seen so far; a reply whose time is not above it counts as out of order.
	 */
	private long	maxTimestamp   = 0;
	private int     outofOrderPackets=0;


   public int getOutofOrderPackets() {
    	return outofOrderPackets;
    }


	public NTUDPListener(NTUDPTask tk, String ip, DatagramSocket socket) {
		this.isDone = false;
		this.task = tk;

		this.delays = new int[tk.getPackageNumber()];
		// init delays, which can mark whether receive the correctly data
		for (int i = 0; i < this.delays.length; i++) {
			this.delays[i] = -1;
		}
		this.datasocket = socket;
	}

	public void stopThread() {
		this.isDone = true;
	}

	@Override
	public void run() {
        long task_start= System.nanoTime();
		this.msg = new NTUDPMsg(0, 0, 0, "ack");
        // The socket timeout set by the probe makes receive return every few seconds, so the done
        // flag and test time are rechecked even when nothing arrives.
        while (isDone == false && TimeUtils.delayInMillSeconds(task_start)<task.getTestTime())
		{
			try
			{
				try {
					datasocket.receive(packet);
				}
				catch(SocketTimeoutException  e1){
					continue;
				}
				byte[] recv = packet.getData();
				msg.readFromBytes(recv);
				Integer number = msg.getID();
				// IDs outside 0 to PackageNumber-1 are ignored so they cannot index past the
				// delays array.
				if (number == null || number < 0 || number >= this.delays.length) {
					continue;
				}
				
				long t=msg.getTime();
				if(maxTimestamp>=t)
                 outofOrderPackets++;
                else
				 maxTimestamp=t;

				// write into the delay list
				int delay = (int) (TimeUtils.delayInMillSeconds( msg.getTime())/2);
				// Half the elapsed time since the echoed send time is stored as a one-way delay in
				// ms; a repeated ID overwrites its slot and still adds to count.
				this.delays[number] = delay;
				count++;
				if (count == this.task.getPackageNumber()) {
					this.isDone = true;
				}
			} catch (IOException e) {
				
				e.printStackTrace();
				// Any other I/O error, including the socket being closed by the probe, ends the
				// loop.
				break;
			}
		}
		System.out.println("receive ack = " + count);
	}


	public int[] getDelays()
	{
		return this.delays;
	}

	public boolean isDone()
	{
		return this.isDone;
	}

	public int getCount() {
		return count;
	}

}

/*
 * Simulates a call's voice traffic with a UDP probe in place of real RTP. run configures an
 * NTUDPTask, runs it against remoteAddr, stores the report and measured test time on the caller,
 * and then notifies a thread waiting on the caller object. setCaller must be called before start,
 * since run reads the caller's call time and writes its results there.
 */
package com.pt.sipphone;

import com.hongganju.communication.data.peerTask.nt.NTUDPTask;
import com.hongganju.communication.data.reportData.nt.NTUDPReportData;
import com.pt.nt.probe.NTConfig;
import com.pt.nt.probe.udp.NTUDPProbe;

public class UDPRTPSender extends Thread {

	int remotePort;
	String remoteAddr;
	String encoded;
	int callSeq = 0;

	private HCaller caller;

	public void setCaller(HCaller caller) {
		this.caller = caller;
		String[] parts = this.caller.callId.split("@");
		if (parts.length > 2) {
			try {
				callSeq = Integer.parseInt(parts[2]);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 设置对方Ip地址和端口号，语音编码类型
	 * @param remoteAddr
	 * @param remotePort
	 * @param encoded
	 *            语音编码
	 */
	public UDPRTPSender(String remoteAddr, int remotePort, String encoded) {
		this.encoded = encoded;

		this.remoteAddr = remoteAddr;

		this.remotePort = remotePort;
	}

	public void stopSending() {
	}

	public void run() {

		NTUDPTask task = new NTUDPTask();
		task.setPackageSize(172);
		task.setPackageNumber(2000);
		task.setSendInternal(20);
		task.setPackageTimeout(1000);
		// The call's seconds, within the UDP task's 0-100; its 2000 packets at 20 ms end it by about 40 s.
		task.setTestTime(Math.min(caller.callTimeSeconds, 100));
		task.setPort(NTConfig.UDPPort);
		task.setTTL(30);
		task.setTOS(30);
		task.setTimeout(100);
		
		NTUDPProbe nt = new NTUDPProbe();
		System.out.println("开始语音通话");
		NTUDPReportData result = nt.runTest(task, remoteAddr);

		caller.udpResult = result;

		caller.talkingTime = nt.getTestTime();
		
		// notify requires the caller's monitor, and it wakes one waiting thread only after
		// udpResult and talkingTime are set.
		synchronized (caller) {
			caller.notify();
		}

	}

}

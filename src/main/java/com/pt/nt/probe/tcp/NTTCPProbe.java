/*
 * Measures TCP round trips to one target. It validates the task, connects a new socket, then sends
 * numbered messages one at a time, waiting for an echoed ack after each. The acks become connect
 * time, throughput, sent count and delay and variation statistics on the report. runTest turns the
 * task's seconds into milliseconds in place and restores them afterwards. sendPackages fills the
 * delays field, which runTest then reads to judge success, and NTTCPServerSocketHandler is the
 * peer that echoes each message's id and send time back.
 */
package com.pt.nt.probe.tcp;

import com.hongganju.communication.data.peerTask.nt.NTTCPTask;
import com.hongganju.communication.data.peerTask.nt.NTTaskBase;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.hongganju.communication.data.reportData.nt.NTTCPReportData;
import com.pt.nt.probe.NTProbe;
import com.pt.nt.probe.NTProbeUtils;
import com.pt.nt.probe.NTSocketMsg;
import com.pt.nt.probe.common.NTUtil;
import com.pt.nt.probe.udp.TimeUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;

public class NTTCPProbe extends NTProbe {
	/**
	 * Reused for every reply; readFromBytes overwrites its id and time each time.
	 */
	private NTSocketMsg ackMsg = new NTSocketMsg(0, 0, 0, "ack");
	private static final int PACKAGE_SIZE_MIN = 1;
	private static final int PACKAGE_SIZE_MAX = 1400;
	private static final int SENDINTERNAL_MAX = 100000;
	private static final int SENDINTERNAL_MIN = 20;
	private static final int PACKAGE_NUM_MIN = 1;
	private static final int PACKAGE_NUM_MAX = 2000;
	/**
	 * Marks a slot in the per-message delay array whose ack never arrived.
	 */
	public static final int INIT_DELAY_VALUE = -1;
	public static final int TIMEOUT = -1;

	/**
	 * Rebuilt by each sendPackages call with one entry per acked message, in id order; runTest
	 * reads it only after sendPackages returns normally.
	 */
	private ArrayList<Integer> delays;

	/**
	 * Sends to localhost port 1234, the port NTTCPServerManager.main opens.
	 */
	public static void main(String[] args) {

		NTTCPTask task = new NTTCPTask();
		task.setPackageSize(433333);
		task.setPackageNumber(20);
		task.setTaskInstanceID("2");
		task.setSendInternal(100);
		task.setTestTime(0);
		task.setPort(1234);
		task.setTCPNoDelay(true);
		task.setTTL(100);

		NTTCPProbe client = new NTTCPProbe();
		NTReportDataBase report = client.runTest(task, "localhost");
		System.out.println(report.getTestResult());

	}

	// One target at a time: the action runs this probe on several threads with one task object,
	// which is scaled in place below and restored in finally, and delays is per run.
	public synchronized NTTCPReportData runTest(NTTCPTask task, String ip) {

		NTTCPReportData report = new NTTCPReportData();
		// targetIp only goes into the report; the connect below uses ip as given.
		String targetIp = NTUtil.transferIP(ip);
		if (targetIp == null) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			report.setErrorDescription(ip + " is unkown address. ");
			return report;
		}

		report.setTargetPeerIp(targetIp);

		// Must run before the conversion below, because validTask checks Timeout and TestTime as
		// seconds (1-100 and 0-100).
		boolean isValid = this.validTask(task, report);
		if (!isValid)
			return report;
		
		// 转化成毫秒形式存储
		Integer oldTimeout = task.getTimeout();
		Integer oldTestTime = task.getTestTime();
		// For example, a timeout of 5 becomes 5000 ms for both connect and the read timeout.
		task.setTimeout(task.getTimeout() * 1000);
		task.setTestTime(task.getTestTime() * 1000);

		// A test time of 0 becomes packageNumber times sendInternal. For example, 20 messages at
		// 100 ms give 2000 ms. Since validation forces both to be at least 1 and 20, the result is
		// never 0, so the loop's time limit always applies.
		if (task.getTestTime() == 0) {
			int newTestTime = task.getPackageNumber()
					* task.getSendInternal();
			task.setTestTime(newTestTime);
		}

		Socket sk = null;

		try {
			Boolean tcpNoDelay = task.getTCPNoDelay();
			Integer tos = task.getTOS();

			// Create a socket without a timeout
			sk = new Socket();
			// Binding to null takes an ephemeral local port on any local address.
			sk.bind(null);
			SocketAddress targetAdrr = new InetSocketAddress(ip,
					task.getPort());

			// sendPackages also measures from this start, so the test-time limit and throughput
			// both include the connect time.
			long start_time = System.nanoTime();

			
			sk.connect(targetAdrr, task.getTimeout());
			report.setConnectTime(
					TimeUtils.delayInMillSeconds(start_time).intValue());

			// 设定超时，数据毫秒单位
			sk.setSoTimeout(task.getTimeout());
			sk.setTcpNoDelay(tcpNoDelay);
			// TOS was validated to 0-255, the range setTrafficClass accepts.
			sk.setTrafficClass(tos);
			

			this.sendPackages(sk, task, report, start_time);

			// One recorded ack is enough for success.
			if (delays.size() == 0) {
				report.setTestResult(NTReportDataBase.TEST_FAIL);
			} else {
				report.setTestResult(NTReportDataBase.TEST_SUCCESS);
			}

		} catch (Exception e) {
			e.printStackTrace();
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			report.setErrorDescription("连接服务器失败");
		} finally {
			// Restores the seconds values, even on failure, so the shared task is unchanged for
			// the next target.
			task.setTimeout(oldTimeout);
			task.setTestTime(oldTestTime);
			try {
				if (sk != null && !sk.isClosed())
					sk.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return report;

	}

	private void sendPackages(Socket sk, NTTCPTask task,
			NTTCPReportData report, long start_time) throws IOException,
			InterruptedException {
		// 发送报文内容
		NTSocketMsg msg_impl = new NTSocketMsg(0, 0, 0,
				new String(new byte[task.getPackageSize()]));

		int i = 0;
		int[] arr_delays = new int[task.getPackageNumber()];

		// set init value of all element to INIT_DELAY_VALUE, means not received
		for (i = 0; i < arr_delays.length; i++) {
			arr_delays[i] = INIT_DELAY_VALUE;
		}

		// Sending stops after packageNumber messages, or once elapsed time exceeds test time plus
		// 5000 ms. For example, a derived 2000 ms stops the loop after 7000 ms.
		for (i = 0; i < task.getPackageNumber()
				&& (task.getTestTime() == 0 || TimeUtils
						.delayInMillSeconds(start_time) <= task.getTestTime()
						+ 5000); i++) {
			try {
				msg_impl.setID(i);
				msg_impl.setTime(System.nanoTime());
				// The handler closes the connection once id + 1 equals this total.
				msg_impl.setTotalPackage(task.getPackageNumber());

				DataOutputStream dout = new DataOutputStream(sk
						.getOutputStream());
				dout.write(msg_impl.getPackage());

				byte[] bRecv = new byte[2048];
				// Blocks for at most the socket timeout; a timeout throws and ends the loop
				// through the catch below.
				sk.getInputStream().read(bRecv);

				ackMsg.readFromBytes(bRecv);
				// The ack carries back the nanoTime set above, so this is half the round trip: 30
				// ms elapsed is stored as 15 in the slot of the echoed id.
				arr_delays[ackMsg.getID()] = (int) (TimeUtils
						.delayInMillSeconds(ackMsg.getTime()) / 2);

				// The interval runs after each ack, so the gap between sends is the round trip
				// plus sendInternal.
				Thread.sleep(task.getSendInternal());

			} catch (Exception e) {
				e.printStackTrace();
				// i keeps the index of the failed message, so it counts only the iterations that
				// finished.
				break;
			}

		}

		// Bytes over twice the elapsed ms. For example, 20 messages of 100 bytes in 2500 ms give
		// 2000 / 5000 = 0.4.
		float total_bytes = i * msg_impl.getLength();
		long time = TimeUtils.delayInMillSeconds(start_time);
		report.setThroughput(total_bytes / (2 * time));
		report.setSendPackage(i);

		delays = new ArrayList<Integer>();

		// Keeps only acked slots, in id order.
		for (i = 0; i < arr_delays.length; i++) {
			if (arr_delays[i] != INIT_DELAY_VALUE) {
				delays.add(arr_delays[i]);
			}
		}

		setDelayStatistic(report, delays);
		setDelayVarationStatistic(report, delays);

	}

	private void setDelayVarationStatistic(NTTCPReportData report,
			ArrayList<Integer> delays) {
		float[] varationArray = NTProbeUtils.processVarations(delays);

		report.setAvgDelayVaration(varationArray[0]);
		report.setMinDelayVaration(varationArray[1]);
		report.setMaxDelayVaration(varationArray[2]);
		report.setSTDDelayVaration(varationArray[3]);
	}

	private void setDelayStatistic(NTTCPReportData report,
			ArrayList<Integer> delays) {
		float[] delayArray = NTProbeUtils.processDelays(delays);

		report.setAvgDelay(delayArray[0]);
		report.setMinDelay(delayArray[1]);
		report.setMaxDelay(delayArray[2]);
		report.setSTDDelay(delayArray[3]);
	}

	@Override
	public boolean validTask(NTTaskBase task, NTReportDataBase report) {
		boolean isValid = true;

		if (task == null) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "task不能为空");
			isValid = false;
		}

		if (!(task instanceof NTTCPTask)) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "Task类型必须为NTTCPTask");
			isValid = false;
		}

		// the remaining checks need a non-null NTTCPTask
		if (!isValid) {
			return isValid;
		}

		NTTCPTask tk = (NTTCPTask) task;

		if (tk.getPackageNumber() == null
				|| tk.getPackageNumber() < PACKAGE_NUM_MIN
				|| tk.getPackageNumber() > PACKAGE_NUM_MAX) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "task的packageNumber不能为空，范围为1-2000");
			isValid = false;
		}

		if (tk.getSendInternal() == null
				|| tk.getSendInternal() < SENDINTERNAL_MIN
				|| tk.getSendInternal() > SENDINTERNAL_MAX) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "task的SendInternal不能为空,范围为20-100000");
			isValid = false;
		}

		if (tk.getPackageSize() == null
				|| tk.getPackageSize() < PACKAGE_SIZE_MIN
				|| tk.getPackageSize() > PACKAGE_SIZE_MAX) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "task的PackageSize不能为空,范围为1-1400");
			isValid = false;
		}

		if (tk.getTCPNoDelay() == null) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "task的TCPNoDelay不能为空");
			isValid = false;
		}

		if (tk.getTOS() == null || tk.getTOS() < 0 || tk.getTOS() > 255) {

			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "task的TOS不能为空，范围为0-255");
			isValid = false;
		}

		if (tk.getTimeout() == null || tk.getTimeout() < 1
				|| tk.getTimeout() > 100) {

			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "task的Timeout不能为空，范围为1-100");
			isValid = false;
		}

		// 0 is allowed; runTest then derives the test time from packageNumber and sendInternal.
		if (tk.getTestTime() == null || tk.getTestTime() < 0
				|| tk.getTestTime() > 100) {

			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "task的TestTime不能为空且应在0-100之间");
			isValid = false;
		}

		if (tk.getPort() == null || tk.getPort() < 1 || tk.getPort() > 65535) {

			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "task的Port不能为空，范围为1-65535");
			isValid = false;
		}

		return isValid;

	}

}

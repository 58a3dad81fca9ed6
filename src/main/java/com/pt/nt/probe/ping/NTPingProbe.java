package com.pt.nt.probe.ping;

import com.hongganju.communication.data.peerTask.nt.NTPingTask;
import com.hongganju.communication.data.peerTask.nt.NTTaskBase;
import com.hongganju.communication.data.reportData.nt.NTPingReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.pt.client.net.tool.CmdExecutor;
import com.pt.nt.probe.NTProbe;
import com.pt.nt.probe.NTProbeUtils;
import com.pt.nt.probe.common.NTUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a ping test through the system's ping command; validation and unit conversion happen here.
 */
public class NTPingProbe extends NTProbe {
	
	public static final int OK = 0;
	public static final int ERROR_FAILED_RESOLVE_ADDRESS = -10;
	public static final int ERROR_PACKAGE_SIZE = -11;
	public static final int ERROR_SYSTEM_FAILED_MALLOC = -12;
	public static final int ERROR_FAILED_OPEN_SOCKET = -13;
	public static final int ERROR_TASK_NULL = -14;
	
	public static final int DEFAULT_TASK_PACKAGE_NUMBER = 4;

	/**
	 * Runs the system ping (iputils) through CmdExecutor with the task's count, size, interval
	 * (ms), TTL and timeout (ms here, per reply), then reads its output: sent and received from
	 * the summary line, delays (ms) from the reply lines. Loss is lost/sent; the delay variation
	 * (jitter) is the mean difference of consecutive delays, as NTProbeUtils.processVarations
	 * defines it for the other probes.
	 */
	private NTPingReportData doit(NTPingTask taskdata, String ip) {
		NTPingReportData data = new NTPingReportData();
		int count = taskdata.getPackageNumber();
		String cmd = "ping -n -c " + count + " -s " + taskdata.getPackageSize() + " -i "
				+ taskdata.getSendInternal() / 1000.0 + " -t " + taskdata.getTTL() + " -W "
				+ taskdata.getTimeout() / 1000.0 + " " + ip;
		String out;
		try {
			out = CmdExecutor.exec(cmd, (int) ((long) count * taskdata.getSendInternal() / 1000)
					+ taskdata.getTimeout() / 1000 + 5);
		} catch (Exception e) {
			data.setTestResult(NTReportDataBase.TEST_FAIL);
			data.setErrorDescription(e.getMessage());
			return data;
		}
		List<Float> delays = new ArrayList<Float>();
		Matcher m = Pattern.compile("time=([0-9.]+) ms(.*)").matcher(out);
		while (m.find()) {
			if (m.group(2).indexOf("DUP") < 0) {
				delays.add(Float.valueOf(m.group(1)));
			}
		}
		int sent = count;
		int received = delays.size();
		m = Pattern.compile("(\\d+) packets transmitted, (\\d+) received").matcher(out);
		if (m.find()) {
			sent = Integer.parseInt(m.group(1));
			received = Integer.parseInt(m.group(2));
		}
		data.setSendPackage(sent);
		data.setReceivePackage(received);
		data.setAvgLoss(sent == 0 ? 0f : (float) (sent - received) / sent);
		if (delays.isEmpty()) {
			data.setTestResult(NTReportDataBase.TEST_FAIL);
			data.setErrorDescription("no reply: " + out.trim());
			return data;
		}
		float min = Float.MAX_VALUE, max = 0, sum = 0, var = 0;
		for (int i = 0; i < delays.size(); i++) {
			float d = delays.get(i);
			min = Math.min(min, d);
			max = Math.max(max, d);
			sum += d;
			if (i > 0) {
				var += Math.abs(d - delays.get(i - 1));
			}
		}
		data.setMinDelay(min);
		data.setMaxDelay(max);
		data.setAvgDelay(sum / delays.size());
		data.setAvgDelayVaration(delays.size() > 1 ? var / (delays.size() - 1) : 0f);
		data.setTestResult(NTReportDataBase.TEST_SUCCESS);
		return data;
	}
	
	// One target at a time: the action runs this probe on several threads with one task object,
	// which is scaled in place below.
	public synchronized NTPingReportData runTest(NTPingTask taskdata, String ip) {

		NTPingReportData data = new NTPingReportData();
		
		boolean flag = validTask(taskdata,data);
		if (flag == false) {
			return data;
		}

		// The task's seconds values are kept so the finally block can restore them, since the same
		// task object is changed in place for doit.
		Integer oldTimeout = taskdata.getTimeout();
		Integer oldTestTime = taskdata.getTestTime();
		
		//服务端传过来的超时单位为秒，换算为毫秒
		taskdata.setTimeout(oldTimeout * 1000);
		//测试时间单位为秒
		taskdata.setTestTime(oldTestTime*1000);
		
		// A null result means the address could not be resolved; the task's values are already
		// scaled at this point, so they are restored before returning.
		String realIp = NTUtil.transferIP(ip);

		if (realIp == null) {
			// 地址无效
			taskdata.setTimeout(oldTimeout);
			taskdata.setTestTime(oldTestTime);
			data.setTestResult(NTReportDataBase.TEST_FAIL);
			data.setErrorDescription(ip + " is unkown address. ");
			return data;
		}

		// Any exception from doit is swallowed, and data stays as the fresh report,
		// which is then marked as a failure below.
		try {
			data = doit(taskdata, realIp);
			
		} catch (Exception e) {

		} finally {
			// Restoring in finally keeps the task in seconds even when doit throws, so
			// a second run does not scale by 1000 again.
			taskdata.setTimeout(oldTimeout);
			taskdata.setTestTime(oldTestTime);
		}
		
		data.setTargetPeerIp(realIp);
		data.setTargetUrl(ip);
		
		// Any result other than success, including one doit left unset, is reported as
		// a plain failure.
		if(data.getTestResult() != NTReportDataBase.TEST_SUCCESS){
			data.setTestResult(NTReportDataBase.TEST_FAIL);
		}

		return data;
	}

	@Override
	public boolean validTask(NTTaskBase inputTask,NTReportDataBase outputData){
		boolean flag = true;
		
		if(inputTask == null){
			// task为null
			outputData.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(outputData,"task不能为空");
			return false;
		}
		
		if(!(inputTask instanceof NTPingTask)){
			// task类型错误
			outputData.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(outputData,
					"Task类型必须为NTPingTask");
			return false;
		}else{//类型正确
			if (inputTask.getTestTime() == null||inputTask.getTestTime()<0) {
				// testTime为null或者为负数
				outputData.setTestResult(NTReportDataBase.TEST_FAIL);
				NTProbeUtils
						.addError(outputData,
								"Task的TestTime不能为空，且不能为负数，任务参数为"
										+ inputTask.getTestTime());
				flag = false;
			}
			NTPingTask pingTask = (NTPingTask)inputTask;
			
			if (pingTask.getPackageNumber() == null || pingTask.getPackageNumber()<1||pingTask.getPackageNumber()>2000) {
				// packageNumber为null或者不在1-2000之间
				outputData.setTestResult(NTReportDataBase.TEST_FAIL);
				NTProbeUtils
						.addError(outputData,
								"Task的PackageNumber不能为空，范围为1-2000，任务参数为"
										+ pingTask.getPackageNumber());
				flag = false;
			}
			
			if (pingTask.getSendInternal() == null||pingTask.getSendInternal()<20||pingTask.getSendInternal()>100000) {
				// sendInternal为null或者不在20-100000之间
				outputData.setTestResult(NTReportDataBase.TEST_FAIL);
				NTProbeUtils
				.addError(outputData,
						"Task的SendInternal不能为空，范围为20-100000（单位：ms），任务参数为"
								+ pingTask.getSendInternal());
				flag = false;
			}
			// Timeout is checked in seconds (1-100), before runTest multiplies it by 1000; for
			// example, 5 becomes 5000 ms.
			if (pingTask.getTimeout() == null||pingTask.getTimeout()<1||pingTask.getTimeout()>100) {
				// timeout为null或者不在1-100之间
				outputData.setTestResult(NTReportDataBase.TEST_FAIL);
				NTProbeUtils
				.addError(outputData,
						"Task的Timeout不能为空，范围为1-100（单位：s），任务参数为"
								+ pingTask.getTimeout());
				flag = false;
			}
			if (pingTask.getPackageSize() == null||pingTask.getPackageSize()<1||pingTask.getPackageSize()>1400) {
				// packageSize为null或者不在1-1400之间
				outputData.setTestResult(NTReportDataBase.TEST_FAIL);
				NTProbeUtils
				.addError(outputData,
						"Task的PackageSize不能为空，范围为1-1400（单位：byte），任务参数为"
								+ pingTask.getPackageSize());
				flag = false;
			}
			if (pingTask.getTTL() == null||pingTask.getTTL()<1||pingTask.getTTL()>255) {
				// TTL为null或者不在1-255之间
				outputData.setTestResult(NTReportDataBase.TEST_FAIL);
				NTProbeUtils
				.addError(outputData,
						"Task的TTL不能为空，范围为1-255（单位：byte），任务参数为"
								+ pingTask.getTTL());
				flag = false;
			}
		}
		return flag;
	}
	
}

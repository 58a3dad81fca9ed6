package com.pt.nt.probe.traceroute;

import com.hongganju.communication.data.peerTask.nt.NTTaskBase;
import com.hongganju.communication.data.peerTask.nt.NTTraceRouteTask;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.hongganju.communication.data.reportData.nt.NTTracerouteItem;
import com.hongganju.communication.data.reportData.nt.NTTracerouteReportData;
import com.pt.client.net.tool.CmdExecutor;
import com.pt.nt.probe.NTProbe;
import com.pt.nt.probe.NTProbeUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traceroute probe; hop probing runs the system's traceroute via doit, and this class resolves the
 * target, validates the task and derives the route-change flag.
 */
public class NTTraceRouteProbe extends NTProbe {

	// error code
	public static final int	OK								= 0;

	public static final int	ERROR_FAILED_RESOLVE_ADDRESS	= -10;				// 地址解析失败
	public static final int	ERROR_PACKAGE_SIZE				= -11;				// 数据包大小错
	public static final int	ERROR_SYSTEM_FAILED_MALLOC		= -12;				// 系统无法分配
	public static final int	ERROR_FAILED_OPEN_SOCKET		= -13;				// 打开socket失败
	public static final int	ERROR_TASK_NULL					= -14;				// task为空

	/**
	 * Not read by this class; the per-hop count actually used comes from the task's PackagePerHop,
	 * which must be 1-10.
	 */
	public static final int	DEFAULT_TASK_PACKAGE_NUMBER		= 4;				// 为每一跳发送的包个数

	/**
	 * Runs the system traceroute through CmdExecutor with the task's max hops, probes per hop,
	 * hop timeout (ms), interval between probes (ms), TOS, data length and protocol (1 ICMP, 2
	 * UDP, 3 TCP), bounded by the test time (ms here), and reads one NTTracerouteItem per hop: the
	 * first address that answered ("*" when none did) and the delays (ms) of the answers. Delay,
	 * delay variation and loss of the report are those of the last hop; the test succeeds when
	 * the last hop is the target.
	 */
	private NTTracerouteReportData doit(NTTraceRouteTask task, String ip)
	{
		NTTracerouteReportData report = new NTTracerouteReportData();
		int perHop = task.getPackagePerHop();
		int interval = task.getPackageIntervalPerHop();
		String cmd = "traceroute -n -m " + task.getMaxHops() + " -q " + perHop + " -w "
				+ task.getHopTimeout() / 1000.0 + " -t " + task.getTOS() + " -z "
				+ (interval > 10 ? String.valueOf(interval) : String.valueOf(interval / 1000.0))
				+ (task.getProtocolType() == 1 ? " -I " : task.getProtocolType() == 3 ? " -T " : " ")
				+ ip + " " + (task.getDataLength() + 28);
		int limit = task.getTestTime() / 1000;
		if (limit < 1) {
			limit = task.getMaxHops() * perHop * (task.getHopTimeout() + interval) / 1000 + 5;
		}
		long start = System.currentTimeMillis();
		String out;
		try {
			out = CmdExecutor.exec(cmd, limit);
		} catch (Exception e) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			report.setErrorCode(String.valueOf(ERROR_FAILED_OPEN_SOCKET));
			report.setErrorDescription(e.getMessage());
			return report;
		}
		List<NTTracerouteItem> items = new ArrayList<NTTracerouteItem>();
		List<Float> last = null;
		Matcher line = Pattern.compile("(?m)^ ?\\d+ +(.*)$").matcher(out);
		while (line.find()) {
			String[] tokens = line.group(1).trim().split(" +");
			NTTracerouteItem item = new NTTracerouteItem();
			last = new ArrayList<Float>();
			item.setHostIP("*");
			for (int i = 0; i < tokens.length; i++) {
				if (i + 1 < tokens.length && tokens[i + 1].equals("ms")) {
					last.add(Float.valueOf(tokens[i]));
				} else if (tokens[i].matches("[0-9a-fA-F:.]*[.:][0-9a-fA-F:.]*")
						&& item.getHostIP().equals("*")) {
					item.setHostIP(tokens[i]);
				}
			}
			item.setDelays(last);
			items.add(item);
		}
		report.setTracerouteItems(items);
		report.setHops(items.size());
		if (last == null) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			report.setErrorCode(String.valueOf(ERROR_FAILED_OPEN_SOCKET));
			report.setErrorDescription(out.trim());
			return report;
		}
		float sum = 0, var = 0;
		for (int i = 0; i < last.size(); i++) {
			sum += last.get(i);
			if (i > 0) {
				var += Math.abs(last.get(i) - last.get(i - 1));
			}
		}
		int lost = Math.max(perHop - last.size(), 0);
		report.setLostPackage(lost);
		report.setAvgLoss((float) lost / perHop);
		report.setAvgDelay(last.isEmpty() ? 0f : sum / last.size());
		report.setAvgDelayVaration(last.size() > 1 ? var / (last.size() - 1) : 0f);
		report.setErrorCode(String.valueOf(OK));
		if (ip.equals(items.get(items.size() - 1).getHostIP())) {
			report.setTestResult(NTReportDataBase.TEST_SUCCESS);
		} else if (System.currentTimeMillis() - start >= limit * 1000L) {
			report.setTestResult(NTReportDataBase.TEST_TIMEOUT);
			report.setErrorDescription("target not reached within " + limit + " s");
		} else {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			report.setErrorDescription("target not reached in " + items.size() + " hops");
		}
		return report;
	}

	/**
	 * 运行traceroute
	 */
	public synchronized NTTracerouteReportData runTest(NTTraceRouteTask task, String ip)
	{
		// Keeps the raw input if resolution throws, so the error text and TargetUrl always show
		// what the caller passed.
		String target = ip;
		NTTracerouteReportData report = new NTTracerouteReportData();
		// 先检测ip或域名是否合法
		try
		{
			// Accepts both literal IPs and host names; a name is resolved once here and doit
			// then gets the numeric address.
			InetAddress addr = InetAddress.getByName(ip);
			target = addr.getHostAddress();
		} catch (UnknownHostException e) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			report.setErrorDescription(ip + " is unkown address. " + e.getMessage());
			return report;
		}

		// Resolution runs before validation, so an unresolvable host is reported even when the
		// task is null or invalid.
		boolean isValid = validTask(task, report);
		if (!isValid) {
			return report;
		}

		// Mutates the caller's task: TestTime is converted from seconds to milliseconds in place
		// for doit and put back after it; synchronized keeps other targets' runs out meanwhile.
		Integer oldTestTime = task.getTestTime();
		task.setTestTime(task.getTestTime() * 1000);
		long start=System.currentTimeMillis();
		// Replaces the locally built report; anything set on it during validation is dropped, and
		// the result of doit is used as is.
		try {
			report = this.doit(task, target);
		} finally {
			task.setTestTime(oldTestTime);
		}

		report.setTargetPeerIp(target);
		report.setTargetUrl(ip);

		// 计算是否产生路由变化
		report.setRouteChange(0);
		// The route history is only consulted and updated on success, so failed or timed-out runs
		// never overwrite the stored path.
		if (report.getTestResult().equals(NTReportDataBase.TEST_SUCCESS)) {
			if (TracerouteMapper.getInstance().isRouteChanged(target,
					report.getTracerouteItems()))
			{
				report.setRouteChange(1);
			}
		}
		System.out.println("time is : "+(System.currentTimeMillis()-start));

		return report;
	}

	/**
	 * Checks every field and collects all errors in the report instead of stopping at the first
	 * bad one; only a null or wrongly typed task returns early, since the later checks would cast
	 * it.
	 */
	@Override
	public boolean validTask(NTTaskBase task, NTReportDataBase report)
	{

		boolean isValid = true;
		if (task == null) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "task不能为空");
			return false;
		}

		if (!(task instanceof NTTraceRouteTask)) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "Task类型必须为NTTraceRouteTask");
			return false;
		}

		// test time
		if (task.getTestTime() == null || task.getTestTime() < 0) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "Task的TestTime不能为空，且不能为负数");
			isValid = false;
		}

		// Safe to cast here because the instanceof check above returns early.
		NTTraceRouteTask traceroute_task = (NTTraceRouteTask) task;

		// protocol type
		if (traceroute_task.getProtocolType() == null
				|| traceroute_task.getProtocolType() < 1
				|| traceroute_task.getProtocolType() > 3) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "Task的ProtocolType不能为空，范围为1(ICMP)、2(UDP)、3(TCP)");
			isValid = false;
		}

		// data length
		if (traceroute_task.getDataLength() == null
				|| traceroute_task.getDataLength() < 1
				|| traceroute_task.getDataLength() > 1400) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report,
					"Task的DataLength不能为空，范围为1-1400（单位：byte）");
			isValid = false;
		}

		// Max Hops
		if (traceroute_task.getMaxHops() == null
				|| traceroute_task.getMaxHops() < 1
				|| traceroute_task.getMaxHops() > 30) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "Task的MaxHops不能为空，范围为1-30（单位：跳）");
			isValid = false;
		}

		// hop timeout
		if (traceroute_task.getHopTimeout() == null
				|| traceroute_task.getHopTimeout() < 20
				|| traceroute_task.getHopTimeout() > 10000) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report,
					"Task的HopTimeout不能为空，范围为20-10000（单位：ms）");
			isValid = false;
		}

		// TOS
		if (traceroute_task.getTOS() == null || traceroute_task.getTOS() < 0
				|| traceroute_task.getTOS() > 255) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "Task的TOS不能为空，范围为0-255");
			isValid = false;
		}

		// package per hop
		if (traceroute_task.getPackagePerHop() == null
				|| traceroute_task.getPackagePerHop() < 1
				|| traceroute_task.getPackagePerHop() > 10) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "Task的PackagePerHop不能为空，范围为1-10");
			isValid = false;
		}

		// package interval per hop
		if (traceroute_task.getPackageIntervalPerHop() == null
				|| traceroute_task.getPackageIntervalPerHop() < 0
				|| traceroute_task.getPackageIntervalPerHop() > 100000) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report,
					"Task的PackageIntervalPerHop不能为空，范围为0-100000(单位：ms)");
			isValid = false;
		}

		// simplePathAlgorithm
		if (traceroute_task.getSimplePathAlgorithm() == null) {
			report.setTestResult(NTReportDataBase.TEST_FAIL);
			NTProbeUtils.addError(report, "Task的simplePathAlgorithm不能为空。");
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Manual run against a public host name with values inside every validated range; TestTime 10
	 * becomes 10000 ms in runTest.
	 */
	public static void main(String[] args)
	{
		NTTraceRouteTask task = new NTTraceRouteTask();
		NTTraceRouteProbe probe = new NTTraceRouteProbe();

		task.setMaxHops(30);
		task.setOverTime("20");
		task.setPackageIntervalPerHop(1);
		task.setPackagePerHop(1);
		task.setProtocolType(1);
		task.setTestTime(10);
		task.setTOS(10);
		task.setDataLength(100);
		task.setSimplePathAlgorithm(true);
		task.setHopTimeout(30);

		NTTracerouteReportData result = probe.runTest(task,
				"www.baidu.com");
		System.out.println(result.getAvgDelay());
		System.out.println(result.getErrorDescription());
		System.out.println(1);

	}

}

package com.pt.sipphone.util;

import com.hongganju.communication.data.reportData.nt.NTUDPReportData;
import com.pt.sipphone.HCallStat;
import com.pt.sipphone.HCallee;
import com.pt.sipphone.HCaller;

/**
 * Builds the statistics of a finished call from the caller's times and UDP stream figures and the
 * callee's record.
 */
public class CallStatUtil {

	public static HCallStat createStat(HCaller caller, HCallee callee) {
		HCallStat stat = createFailStat(caller);
		stat.setCallSuccess(caller.connectTime > 0 && callee.ackTime > 0);
		stat.setConnectTime((int) (caller.connectTime - caller.createTime));
		NTUDPReportData udp = caller.udpResult;
		if (udp == null) {
			return stat;
		}
		stat.setCallLost(false);
		stat.setSendPackages(toInt(udp.getSendPackage()));
		stat.setLostPackages(toInt(udp.getLostPackage()));
		stat.setLoss(udp.getAvgLoss() == null ? 1 : udp.getAvgLoss());
		stat.setAvgDelay(toInt(udp.getAvgDelay()));
		stat.setMaxDelay(toInt(udp.getMaxDelay()));
		stat.setMinDelay(toInt(udp.getMinDelay()));
		stat.setSTDDelay(toInt(udp.getSTDDelay()));
		stat.setAvgPackageDelayVaration(toInt(udp.getAvgDelayVaration()));
		stat.setMaxPackageDelayVaration(toInt(udp.getMaxDelayVaration()));
		stat.setMinPackageDelayVaration(toInt(udp.getMinDelayVaration()));
		stat.setSTDPackageDelayVaration(toInt(udp.getSTDDelayVaration()));
		stat.setThroughput(toInt(udp.getThroughput()));
		return stat;
	}

	/** A call that did not connect or whose callee record could not be had: not successful, lost. */
	public static HCallStat createFailStat(HCaller caller) {
		HCallStat stat = new HCallStat();
		stat.setCallerIp(caller.callId == null ? caller.callerIp : caller.callId.split("@")[0]);
		stat.setCalleeIp(caller.calleeIp);
		stat.setCallSuccess(false);
		stat.setCallLost(true);
		return stat;
	}

	private static int toInt(Number n) {
		return n == null ? 0 : n.intValue();
	}
}

/*
 * Runs a SIP call test against a peer and fills an NTVOIPReportData. runTest() resolves the
 * address, rejects a callTime outside 1 to 300, and places a synchronous call through HCaller to
 * port 6060 while timing it. makeResult() then copies the call timings and the call's UDP
 * statistics into the report. If the call takes longer than the task's testTime, the result
 * becomes a timeout.
 */
package com.pt.nt.probe.voip;

import com.hongganju.communication.data.peerTask.nt.NTVOIPTask;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.hongganju.communication.data.reportData.nt.NTUDPReportData;
import com.hongganju.communication.data.reportData.nt.NTVOIPReportData;
import com.pt.nt.probe.common.NTUtil;
import com.pt.sipphone.HCallStat;
import com.pt.sipphone.HCaller;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NTVOIPProbe {

    public NTVOIPReportData runTest(NTVOIPTask task, String ip) {
        NTVOIPReportData resp = new NTVOIPReportData();

        // An address that cannot be converted returns a failed report before any call is made.
        String targetIp = NTUtil.transferIP(ip);
        if (targetIp == null) {
            resp.setTestResult(NTReportDataBase.TEST_FAIL);
            resp.setErrorDescription(ip + " is unkown address. ");
            return resp;
        }
        resp.setTargetPeerIp(targetIp);

        if (targetIp == null) {
            resp.setTestResult(NTReportDataBase.TEST_FAIL);
            resp.setErrorDescription("targetIP is null");
            return resp;
        }

        // Zero is rejected and 300 is accepted.
        if (task.getCallTime() <= 0 || task.getCallTime() > 300) {
            resp.setTestResult(NTReportDataBase.TEST_FAIL);
            resp.setErrorDescription("callTime 必须在0 -- 300间");
            return resp;
        }

        System.out.println("voip test start");

        HCaller caller = new HCaller();
        long t1 = System.currentTimeMillis();
        caller.makeSynCall(targetIp, 6060, task.getCallTime());
        long t2 = System.currentTimeMillis();
        // Truncated to whole seconds: 4.9 s gives 4.
        int callTime = (int) ((t2 - t1) / 1000);

        makeResult(caller, resp);

        // Overrides whatever makeResult set, including success. For example, testTime 5 with a 6.2
        // s call gives callTime 6, and 5 - 6 < 0 gives a timeout.
        if ((task.getTestTime() != null)
                && (task.getTestTime() > 0)
                && (task.getTestTime() - callTime < 0)) {
            resp.setTestResult(NTReportDataBase.TEST_TIMEOUT);
        }

        System.out.println("voip test end");

        return resp;
    }

    private void makeResult(HCaller call, NTVOIPReportData resp) {
        if (resp == null) {
            return;
        }
        // The result starts as a failure and becomes a success only once UDP results are found.
        resp.setTestResult(NTReportDataBase.TEST_FAIL);

        if (call == null) {
            resp.setErrorDescription("test failed.");
            return;
        }

        HCallStat stat = call.getCallStat();
        // A missing call stat records callSucess 1 and leaves the result failed; a present one
        // records 0.
        if (stat == null) {
            resp.setCallSucess(1);
            return;
        }
        resp.setCallSucess(0);

        resp.setConnectTime((int) (call.connectTime - call.createTime));
        resp.setRingTime((int) (call.ringTime - call.createTime));
        resp.setTalkingTime(call.talkingTime);

        resp.setRingTime((int) (call.connectTime - call.ringTime));

        // A call with no UDP statistics keeps the failed result and records callLost 1.
        if (call.udpResult == null) {
            resp.setCallLost(1);
            return;
        }
        resp.setTestResult(NTReportDataBase.TEST_SUCCESS);

        NTUDPReportData data = call.udpResult;

        resp.setAvgDelay(data.getAvgDelay());
        resp.setAvgDelayVaration(data.getAvgDelayVaration());
        resp.setLoss(data.getAvgLoss());
        resp.setLostPackage(data.getLostPackage());
        resp.setMaxDelay(data.getMaxDelay());
        resp.setMaxDelayVaration(data.getMaxDelayVaration());
        resp.setMinDelay(data.getMinDelay());
        resp.setMinDelayVaration(data.getMinDelayVaration());
        resp.setSendPackage(data.getSendPackage());
        resp.setSTDDelay(data.getSTDDelay());
        resp.setSTDDelayVaration(data.getSTDDelayVaration());
        resp.setThroughput(data.getThroughput());
    }

    /**
     * Returns true only if a TCP connect to ip:port succeeds; the connect has no timeout.
     */
    private boolean testIPPort(String ip, int port) {
        Socket sock = new Socket();
        InetSocketAddress addr = new InetSocketAddress(ip, port);
        try {
            sock.connect(addr);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}

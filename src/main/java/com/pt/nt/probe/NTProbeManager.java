/*
 * Starts the probe services in a fixed order: inner socket server, TCP test server, UDP test
 * server, throughput probe, then SIP phone. The inner server comes first, and the throughput probe
 * and the phone are both handed its server. The phone is published in the static field phone. It
 * gets the peer IP that NTConfig holds when start runs.
 */
package com.pt.nt.probe;

import com.pt.nt.probe.common.InnerSocketServer;
import com.pt.nt.probe.tcp.NTTCPServerManager;
import com.pt.nt.probe.throughput.NTThroughputProbe;
import com.pt.nt.probe.udp.NTUDPTestServer;
import com.pt.sipphone.HSIPPhone;

public class NTProbeManager {

    private static NTProbeManager _instance;

    /**
     * Creates the instance on first call and returns that same one afterwards.
     */
    public static NTProbeManager getInstance() {
        if (_instance == null) {
            _instance = new NTProbeManager();
        }
        return _instance;
    }

    private int status = 0;
    NTTCPServerManager tcpServer;
    NTUDPTestServer udpServer;

    public void start() {
        InnerSocketServer.start();
        tcpServer = NTTCPServerManager.getInstance();
        tcpServer.runServer(NTConfig.TCPPort);
        try {
            udpServer = new NTUDPTestServer(NTConfig.UDPPort);
            udpServer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        NTThroughputProbe.start(InnerSocketServer.getSocketServer());
        phone = new HSIPPhone();
        phone.init(InnerSocketServer.getSocketServer());
        phone.start();
        phone.setPeerIP(NTConfig.getPeerIP());
    }

    public void stop() {

    }

    public static HSIPPhone phone = null;

    /**
     * Starts everything and holds main for 999999 ms, about 16.7 minutes.
     */
    public static void main(String[] agr) {
        NTProbeManager.getInstance().start();
        try {
            Thread.sleep(999999L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

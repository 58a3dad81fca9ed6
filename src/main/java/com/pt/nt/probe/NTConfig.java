/*
 * Fixed probe service ports plus a process-wide peer IP that stays null until setPeerIP is called.
 */
package com.pt.nt.probe;

public class NTConfig {

    public final static int TCPPort = 8131;
    public final static int UDPPort = 8232;
    public final static int throughputTCPPort = 8233;
    public final static int throughputUDPPort = 8234;
    public final static int tracerouteTCPPort = 8235;
    public final static int tracerouteUDPPort = 8236;
    public final static int VOIPSIPPort = 8237;

    /**
     * NTProbeManager.start reads this for the SIP phone, so it must be set before start.
     */
    private static String peerIp = null;

    public static String getPeerIP() {
        return peerIp;
    }

    public static void setPeerIP(String ip) {
        peerIp = ip;
    }
}

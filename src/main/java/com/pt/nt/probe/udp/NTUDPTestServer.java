/*
 * Runs a UDP server thread that answers each probe packet with an "ack" message. run() loops
 * receive() then response() until close() sets isDone or an exception ends the loop, and the
 * finally block always closes the socket. receive() copies the ID at byte offset 4, the send time
 * at offset 8 and the reply port at offset 16 into the shared static ackMsg. response() then sends
 * the ack to the sender's address on that reply port. Reply packets are cached by address, port
 * and ack length.
 */
package com.pt.nt.probe.udp;

import com.pt.nt.util.ByteUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;

/**
 * UDP连接测试服务端
 */
public class NTUDPTestServer extends Thread {

    public static final int BYTE_LENGTH = 2048;
    private byte[] buffer = new byte[BYTE_LENGTH];
    private DatagramSocket ds = null;
    /**
     * One buffer and packet are reused for every receive, so each datagram overwrites the last and
     * anything over 2048 bytes is cut off.
     */
    private DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
    private InetSocketAddress socketAddress = null;
    private boolean isDone;

    private static final int MAX_CACHE = 20;

    private HashMap<String, DatagramPacket> cache =
        new HashMap<String, DatagramPacket>(MAX_CACHE);

    /**
     * Static, so every server instance in the JVM writes into this one message.
     */
    private static NTUDPMsg ackMsg = new NTUDPMsg(0, 0, 0, "ack");

    public NTUDPTestServer(int port) throws Exception {
        this.socketAddress = new InetSocketAddress(port);
        ds = new DatagramSocket(socketAddress);
        System.out.println("udp is OK! port="+port);
    }

    public final boolean receive() throws IOException {
        ds.receive(packet);
        // getData() returns the whole backing buffer, so data.length is always 2048, not the
        // received size.
        byte[] data = packet.getData();
        System.out.println("server 收到一个package" + ByteUtil.byte4ToInt(data) +
        " length2:" + data.length);
        ackMsg.setTime(ByteUtil.byte8ToLong(data, 8));
        ackMsg.setID(ByteUtil.byte4ToInt(data, 4));
        ackMsg.setRemote_port(ByteUtil.byte4ToInt(data, 16));
        return true;
    }

    public final void response() throws IOException {
        /* 根据接收到包的来源地址和端口，生成一个回复包 */
        System.out.println("客户端地址 : " + packet.getAddress().getHostAddress()+",reply的目的端口："+ackMsg.getRemote_port());
        DatagramPacket replyPacket = getACKPacket();
        ds.send(replyPacket);
    }

    private DatagramPacket getACKPacket() {
        // Two senders at the same host but with different reply ports get separate cache entries.
        String key = packet.getAddress().getHostAddress() + "_" + ackMsg.getRemote_port() + "_" + ackMsg.getLength();
        DatagramPacket dp = cache.get(key);
        if (dp == null) {
            // Once 20 entries exist, the next new key replaces the whole map rather than evicting
            // one entry.
            if(cache.size() == MAX_CACHE){
                cache = new HashMap<String, DatagramPacket>();
            }
            dp = new DatagramPacket(ackMsg.getPackage(), ackMsg
                    .getLength(), packet.getAddress(), ackMsg.getRemote_port());
            cache.put(key, dp);
        }
        return dp;
    }

    public final void close() {
        try {
            // Closing the socket makes a receive() blocked in run() throw, which ends the loop.
            isDone = true;
            ds.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void main(String args[]) throws Exception {

    }

    public void run() {
        try {
            while (!isDone) {
                if (receive()) {
                    response();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }
}

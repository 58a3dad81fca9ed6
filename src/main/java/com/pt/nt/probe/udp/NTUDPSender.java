/*
 * Sends a numbered series of UDP probe packets from a caller-supplied socket to one target address
 * and the task's port. A single NTUDPMsg is reused for every packet and stamped with the loop
 * index and the current nanoTime just before each send. Sending stops at the task's package count,
 * at the task's test time in milliseconds, or at the first send failure. After sender() returns,
 * callers read getSendPackages() and endTestTime.
 */
package com.pt.nt.probe.udp;

import com.hongganju.communication.data.peerTask.nt.NTUDPTask;
import com.hongganju.communication.data.reportData.nt.NTUDPReportData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class NTUDPSender {
    /**
     * 测试过程中，发数据的客户端
     */

    private NTUDPTask task;
    private NTUDPMsg msg;
    private NTUDPReportData report;
    private InetAddress ip;
    private int sendPackages = 0;
    private DatagramSocket dataSocket;
    private DatagramPacket dataPacket;
    public long endTestTime;

    public NTUDPSender(NTUDPTask tk, String ip, NTUDPReportData report,
            DatagramSocket socket) throws UnknownHostException,
            SocketException {
        this.task = tk;
        // The message is given the socket's local port, and packets leave from that same socket.
        this.msg = new NTUDPMsg(task, 0, socket.getLocalPort());
        // Resolves the target here, so an unknown host fails construction with
        // UnknownHostException.
        this.ip = InetAddress.getByName(ip);
        this.dataSocket = socket;
        this.report = report;
    }

    public int getSendPackages() {
        return sendPackages;
    }

    public boolean sender() throws IOException, InterruptedException {
        long task_start = System.nanoTime();
        boolean ret = true;
        // Both limits are checked before each send, so the time limit can cut the run short. For
        // example, 100 packages at a 20 ms interval with a 1000 ms test time stop after about 50
        // sends.
        for (int i = 0; i < this.task.getPackageNumber()
                && (TimeUtils.delayInMillSeconds(task_start) < this.task.getTestTime()); i++) {
            this.msg.setID(i);
            this.msg.setTime(System.nanoTime());
            this.dataPacket = new DatagramPacket(this.msg.getPackage(),
                    this.msg.getLength(), this.ip, this.task.getPort());
            try {
                this.dataSocket.send(dataPacket);
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
                break;
            }

            // Counts only sends that did not throw.
            this.sendPackages++;
            long sleepTime = this.task.getSendInternal();
            Thread.sleep(sleepTime);
        }
        // Taken after the loop, so it includes the sleep after the last packet.
        endTestTime = System.nanoTime();
        return ret;
    }
}

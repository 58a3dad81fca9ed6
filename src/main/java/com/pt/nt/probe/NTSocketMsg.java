/*
 * Builds and reads a binary test packet: a 20-byte header holding length, id, time and port at
 * offsets 0, 4, 8 and 16, then the content bytes. Each instance keeps both the field values and
 * the encoded array, and setters patch header bytes in place rather than re-encoding. Static
 * getters read header fields straight from a raw array. The port slot also carries a total package
 * count through setTotalPackage and getTotalPackage.
 */
package com.pt.nt.probe;

import com.hongganju.communication.data.peerTask.nt.NTUDPTask;
import com.pt.nt.util.ByteUtil;

public class NTSocketMsg {
    // header
    private Integer length;
    private Integer id;
    private Long time;
    private Integer remote_port;
    private String content;
    private final static int CONST_HEAD = 20; // 头部固定长度，length+id+time+port

    private byte[] packageByte;

    public NTSocketMsg(int id, long time, int port, String content) {
        // length is the whole packet size; content "abc" gives 20 + 3 = 23.
        length = CONST_HEAD + content.getBytes().length;
        this.id = id;
        this.time = time;
        this.content = content;
        this.remote_port = port;
        initPackage();
    }

    public NTSocketMsg(NTUDPTask tk, int id) {
        // Content is packageSize zero bytes, giving 20 + packageSize, and the port is the TCP
        // probe port.
        length = CONST_HEAD + tk.getPackageSize();
        remote_port = NTConfig.TCPPort;
        this.id = id;
        this.time = System.nanoTime();
        content = new String(new byte[tk.getPackageSize()]);
        initPackage();
    }

    public NTSocketMsg(byte[] recv) {
        length = ByteUtil.byte4ToInt(recv);
        id = ByteUtil.byte4ToInt(recv, 4);
        time = ByteUtil.byte8ToLong(recv, 8);
        remote_port = ByteUtil.byte4ToInt(recv, 16);
        // Content length comes from the length field, so recv may be larger than the packet; the
        // array is kept as is, so later setters write into the caller's buffer.
        content = new String(recv, CONST_HEAD, length - CONST_HEAD);
        packageByte = recv;
    }

    public String toString() {
        String buffer = "\n";

        buffer += "id:" + id;
        buffer += " time:" + time;
        buffer += " length:" + length;
        buffer += " content:" + content;

        return buffer;
    }

    private void initPackage() {
        packageByte = new byte[length];
        byte[] bLength = ByteUtil.intTo4Bytes(length);
        System.arraycopy(bLength, 0, packageByte, 0, bLength.length);
        byte[] bID = ByteUtil.intTo4Bytes(id);
        System.arraycopy(bID, 0, packageByte, 4, bID.length);
        byte[] bTime = ByteUtil.longTo8Bytes(time);
        System.arraycopy(bTime, 0, packageByte, 8, bTime.length);
        byte[] bPort = ByteUtil.intTo4Bytes(remote_port);
        System.arraycopy(bPort, 0, packageByte, 16, bPort.length);
        byte[] bContent = content.getBytes();
        System.arraycopy(bContent, 0, packageByte, CONST_HEAD,
                bContent.length);
    }

    public byte[] getPackage() {
        // Re-encodes when the sizes differ: a 23-byte packet received into a 1500-byte buffer gets
        // a fresh 23-byte array.
        if (length != packageByte.length)
            initPackage();

        return packageByte;
    }

    public void setTime(long time) {
        if (this.time != time) {
            this.time = time;
            _setPackageTime(time);
        }
    }

    public void setID(int id) {
        if (this.id != id) {
            this.id = id;
            _setPackageID(id);
        }
    }

    public Integer getID() {
        return id;
    }

    public Integer getLength() {
        // Gives the array size, which for a received packet is the buffer size until getPackage
        // rebuilds it.
        return packageByte.length;
    }

    private void _setPackageID(int id) {
        byte[] bID = ByteUtil.intTo4Bytes(id);
        System.arraycopy(bID, 0, packageByte, 4, 4);
    }

    private void _setPackageTime(long time) {
        byte[] bTime = ByteUtil.longTo8Bytes(time);
        System.arraycopy(bTime, 0, packageByte, 8, 8);
    }

    public Integer getRemote_port() {
        return remote_port;
    }

    public void setRemote_port(Integer remote_port) {
        if (this.remote_port != remote_port) {
            this.remote_port = remote_port;
            byte[] bPort = ByteUtil.intTo4Bytes(remote_port);
            System.arraycopy(bPort, 0, packageByte, 16, 4);
        }
    }

    public static int getPackageID(byte[] bPackage) {
        return ByteUtil.byte4ToInt(bPackage, 4);
    }

    public static int getPackageLength(byte[] bPackage) {
        return ByteUtil.byte4ToInt(bPackage);
    }

    public static long getPackageTime(byte[] bPackage) {
        return ByteUtil.byte8ToLong(bPackage, 8);
    }

    public static int getPackagePort(byte[] bPackage) {
        return ByteUtil.byte4ToInt(bPackage, 16);
    }

    public Long getTime() {
        return time;
    }

    /**
     * Copies id, time and port from another packet's header; length and content stay unchanged.
     */
    public void readFromBytes(byte[] recv) {
        setID(NTSocketMsg.getPackageID(recv));
        setTime(NTSocketMsg.getPackageTime(recv));
        setRemote_port(NTSocketMsg.getPackagePort(recv));
    }

    public void setTotalPackage(int totalPackage) {
        // Overwrites the port slot with the count.
        setRemote_port(totalPackage);
    }

    public int getTotalPackage() {
        return getRemote_port();
    }
}

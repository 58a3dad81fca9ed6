/*
 * Encodes client DISCOVER and REQUEST messages and parses replies in the BOOTP layout: 236 fixed
 * bytes in network order, the magic cookie, then the options handled by DHCPOptions. An outgoing
 * message takes its type from discoverCurrentMsg or requestMsg and its id from setXid before
 * externalize.
 */
package com.pt.nt.probe.dhcp.impl;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;

/**
 * 描述：DHCP(BOOTP)报文的编码与解析
 */
public class DHCPMessage {
	
	/**
	 * Marks where the options begin; externalize writes these bytes and the parser skips them by
	 * position.
	 */
	private static final byte[] MAGIC_COOKIE = {99, (byte) 130, 83, 99};
	
	// BOOTP报文的最小长度
	private static final int MIN_LENGTH = 300;
	
	private byte op;
	private byte htype = 1;
	private byte hlen = 6;
	private byte hops;
	private byte[] xid = new byte[4];
	private short secs;
	private short flags;
	private byte[] ciaddr = new byte[4];
	private byte[] yiaddr = new byte[4];
	private byte[] siaddr = new byte[4];
	private byte[] giaddr = new byte[4];
	private byte[] chaddr = new byte[16];
	private byte[] sname = new byte[64];
	private byte[] file = new byte[128];
	private DHCPOptions options = new DHCPOptions();

	public DHCPMessage() {
	}
	
	/**
	 * 解析收到的报文
	 */
	public DHCPMessage(byte[] raw) {
		// ByteBuffer reads big-endian, matching the network order; a reply shorter than 240 bytes
		// throws BufferUnderflowException.
		ByteBuffer buf = ByteBuffer.wrap(raw);
		op = buf.get();
		htype = buf.get();
		hlen = buf.get();
		hops = buf.get();
		buf.get(xid);
		secs = buf.getShort();
		flags = buf.getShort();
		buf.get(ciaddr);
		buf.get(yiaddr);
		buf.get(siaddr);
		buf.get(giaddr);
		buf.get(chaddr);
		buf.get(sname);
		buf.get(file);
		buf.position(buf.position() + MAGIC_COOKIE.length);
		options.internalize(buf);
	}
	
	/**
	 * 设为DHCPDISCOVER：广播标志，请求掩码、网关、DNS
	 */
	public void discoverCurrentMsg(byte[] mac) {
		request(mac);
		options.setOptionData(53, new byte[] {1});
		options.setOptionData(55, new byte[] {1, 3, 6});
	}
	
	/**
	 * 设为请求requestedIp的DHCPREQUEST
	 */
	public void requestMsg(byte[] mac, byte[] requestedIp) {
		request(mac);
		options.setOptionData(53, new byte[] {3});
		options.setOptionData(50, Arrays.copyOf(requestedIp, 4));
		options.setOptionData(55, new byte[] {1, 3, 6});
	}
	
	private void request(byte[] mac) {
		op = 1;
		// The broadcast bit asks the server to broadcast its reply, because the client has no
		// address yet.
		flags = (short) 0x8000;
		System.arraycopy(mac, 0, chaddr, 0, mac.length);
		hlen = (byte) mac.length;
	}
	
	public void setXid(BitSet id) {
		// toByteArray drops trailing zero bytes, so copyOf pads back to 4: 12 34 00 00 becomes 12
		// 34 and then 12 34 00 00 again, as getXid expects.
		xid = Arrays.copyOf(id.toByteArray(), 4);
	}
	
	public BitSet getXid() {
		return BitSet.valueOf(xid);
	}
	
	public byte getOp() {
		return op;
	}
	
	public byte[] getYIAddr() {
		return yiaddr;
	}
	
	public DHCPOptions getOptions() {
		return options;
	}
	
	/**
	 * 编码为UDP负载
	 */
	public byte[] externalize() {
		byte[] opts = options.externalize();
		// 240 is the fixed part plus the cookie; shorter messages are zero-padded to 300, e.g. 9
		// option bytes fill 249 of 300.
		ByteBuffer buf = ByteBuffer.allocate(Math.max(MIN_LENGTH, 240 + opts.length));
		buf.put(op).put(htype).put(hlen).put(hops).put(xid);
		buf.putShort(secs).putShort(flags);
		buf.put(ciaddr).put(yiaddr).put(siaddr).put(giaddr);
		buf.put(chaddr).put(sname).put(file);
		buf.put(MAGIC_COOKIE).put(opts);
		return buf.array();
	}
	
	@Override
	public String toString() {
		return "DHCPMessage op=" + op + " xid=" + getXid() + " yiaddr=" + DHCPUtility.printIP(yiaddr) + " options:" + options;
	}
}

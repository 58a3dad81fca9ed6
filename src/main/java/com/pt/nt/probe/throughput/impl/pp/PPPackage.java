/*
 * Encodes and decodes the packet-pair datagram: byte 0 holds the type tag, byte 1 the test id,
 * bytes 2-5 the sender timestamp, byte 6 the test number and byte 7 the sequence number, with the
 * rest padding up to the requested size. The sender reuses one instance and calls encode once per
 * packet; the receiver's decode fills the getters from a received buffer.
 */
package com.pt.nt.probe.throughput.impl.pp;

import com.pt.nt.probe.throughput.impl.MessageType;
import com.pt.nt.util.ByteUtil;

public class PPPackage {
	private int id;
	private int time;
	private int size; // 包大小
	private int sequenceNo; // 序列号
	private int testNo; // 测试序列号
	private String ip;
	
	byte[] raw_package = null;
	
	public String getIP(){
		return ip;
	}
	
	public int getId(){
		return id;
	}
	
	public int getTime(){
		return time;
	}
	
	public int getSize(){
		return size;
	}
	
	public int getSequenceNo(){
		return sequenceNo;
	}
	
	public int getTestNo(){
		return testNo;
	}
	
	public boolean decode(byte[] raw_package, int len, String ip){
		// 总长度不能小于7字节
		if(raw_package == null || len < 7 || ip == null) {
			return false;
		}
		this.ip = ip;
		this.raw_package = raw_package;
		id = ByteUtil.B2I(this.raw_package[1]);
		byte[] b = new byte[4];
		System.arraycopy(this.raw_package, 2, b, 0, 4);
		time = ByteUtil.byte4ToInt(b);
		// size is the received length passed in by the caller, not a value read from the datagram.
		size = len;
		testNo = ByteUtil.B2I(this.raw_package[6]);
		sequenceNo = ByteUtil.B2I(this.raw_package[7]);
		return true;
	}
	
	public byte[] encode(int id, int size, int TestNo, int SequenceNo){
		// Sizes under 8 cannot hold the header; sequence numbers stay within 0..4 and test numbers
		// within 0..120, which fits PPTest's 128-slot array.
		if (size < 8 || id < 0 || SequenceNo < 0 || SequenceNo > 4 || TestNo < 0 || TestNo > 120) {
			return null;
		}
		sequenceNo = SequenceNo;
		testNo = TestNo;
		this.id = id;
		raw_package = new byte[size];
		this.size = size;

		raw_package[0] = MessageType.PP;
		raw_package[1] = ByteUtil.I2B(id);
		long t = System.nanoTime()/1000; //us
		// Keeping only the last seven digits makes the value wrap every ten seconds: t =
		// 123456789012 gives time 6789012.
		time = (int)(t % 10000000); // 最后7位 us
		byte[] b = ByteUtil.intTo4Bytes(time);
		System.arraycopy(b, 0, raw_package, 2, 4);
		raw_package[6] = ByteUtil.I2B(TestNo);
		raw_package[7] = ByteUtil.I2B(SequenceNo);
		return raw_package;
	}
	
	/**
	 * Round-trips one encoded packet, printing id and time before and after decode.
	 */
	public static void main(String[] args) {
		PPPackage p = new PPPackage();
		byte[] b = p.encode(2, 100, 93, 1);
		System.out.println(p.getId());
		System.out.println(p.getTime());
		
		p.decode(b, 100, "localhost");
		System.out.println(p.getId());
		System.out.println(p.getTime());
	}
}

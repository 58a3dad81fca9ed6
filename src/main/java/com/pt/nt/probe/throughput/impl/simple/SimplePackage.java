/*
 * Builds and reads the simple-throughput datagram, whose byte 0 is the SIMPLE tag, byte 1 the test
 * id, and the rest zero padding.
 */
package com.pt.nt.probe.throughput.impl.simple;

import com.pt.nt.probe.throughput.impl.MessageType;
import com.pt.nt.util.ByteUtil;

public class SimplePackage {
	private int id;
	private int len;
	private String ip;
	
	public void setIP(String ip){
		this.ip = ip;
	}
	
	public String getIP(){
		return ip;
	}
	
	public int getId(){
		return id;
	}
	
	public int getLen(){
		return len;
	}
	
	public byte[] encode(byte id, int len){
		byte[] ret = new byte[len];
		ret[0] = MessageType.SIMPLE;
		ret[1] = id;
		return ret;
	}
	
	/**
	 * len is the received length given by the caller; id keeps its previous value when the buffer
	 * has fewer than two bytes.
	 */
	public void decode(byte[] bytes, int len){
		if(bytes != null && bytes.length > 1){
			id = ByteUtil.B2I(bytes[1]);
		}
		this.len = len;
	}
}

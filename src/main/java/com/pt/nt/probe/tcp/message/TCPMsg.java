/*
 * Base of the probe's TCP messages: each holds an int type code and a success flag. A message on
 * the wire is the type int, written by writeTypeToStream, followed by the body a subclass writes,
 * and reading the type is likewise separate from reading the body.
 */
package com.pt.nt.probe.tcp.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class TCPMsg {
	
	/**
	 * init
	 */
	public static final int INIT = 0;
	/**
	 * 数据包
	 */
	public static final int PACKAGE = 124;
	/**
	 * 回复
	 */
	public static final int REPLY = 2;
	
	/**
	 * 结束包
	 */
	public static final int FINISH = 3;
	
	public TCPMsg(int type){
		this.type = type;
	}
	private int type;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Replaces the type given at construction with the 4 bytes read from the stream.
	 */
	public int readTypeFromStream(DataInputStream in) throws IOException{
		this.type = in.readInt();
		return type;
	}
	public void writeTypeToStream(DataOutputStream dout) throws IOException{
		dout.writeInt(type);
	}
	/**
	 * Subclasses read and write only their own fields here; the type code is never part of the
	 * body.
	 */
	public abstract boolean readBodyFromStream(DataInputStream in) throws IOException;
	public abstract void writeBodyToStream(DataOutputStream output) throws IOException;
	
	private boolean success_read;
	public boolean isSuccess_read() {
		return success_read;
	}
	public void setSuccess_read(boolean success_read) {
		this.success_read = success_read;
	}
	
	
}

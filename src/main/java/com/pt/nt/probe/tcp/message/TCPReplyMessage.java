/*
 * A REPLY-typed message that sends back a sequence number and a read-success flag, as a 4-byte int
 * followed by a 1-byte boolean.
 */
package com.pt.nt.probe.tcp.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TCPReplyMessage extends TCPMsg {
	
	public TCPReplyMessage(){
		super(REPLY);
	}
	
	public TCPReplyMessage(int number, boolean success_read){
		this();
		this.number = number;
		this.setSuccess_read(success_read);
	}
	private int number;

	public boolean readBodyFromStream(DataInputStream in) throws IOException {
		number = in.readInt();
		// The flag read from the stream replaces the inherited success flag and is also the return
		// value.
		this.setSuccess_read(in.readBoolean());
		return this.isSuccess_read();
	}

	public void writeBodyToStream(DataOutputStream dout) throws IOException{
		dout.writeInt(number);
		dout.writeBoolean(isSuccess_read());
	}

}

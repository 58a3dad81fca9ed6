/*
 * A PACKAGE-typed message whose body is a 16-byte header (client id, sequence number, payload
 * size, timeout) followed by package_size bytes of payload. The reader drains and discards the
 * payload, then sets the inherited success flag by whether all of it arrived before the timeout
 * ran out.
 */
package com.pt.nt.probe.tcp.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TCPPackageMessage extends TCPMsg{
	
	
	private int timeout;
	private int client_id;

	private int package_size;
	private byte[] b_package;
	
	
	private int number;
	
	
	
	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public TCPPackageMessage(){
		super(PACKAGE);
		
	}
	
	public TCPPackageMessage(int package_size,  int number, int client_id,int timeout){
		this();
		this.number = number;
		
		this.package_size = package_size;
		this.client_id = client_id;
		this.timeout = timeout;
		// The payload is filled with ones, and its length fixes how many bytes writeBodyToStream
		// sends after the header; only this constructor allocates it.
		b_package = new byte[package_size];
		for(int i = 0;  i < b_package.length; i++){
			b_package[i] = 1;
		}
		
	}
	
	
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getClient_id() {
		return client_id;
	}

	public void setClient_id(int client_id) {
		this.client_id = client_id;
	}

	public int getPackage_size() {
		return package_size;
	}

	public void setPackage_size(int package_size) {
		this.package_size = package_size;
	}

	public void writeBodyToStream(DataOutputStream dout) throws IOException{
		dout.writeInt(client_id);
		dout.writeInt(number);
		dout.writeInt(package_size);
		dout.writeInt(timeout);
		dout.write(b_package);
	}

	public boolean readBodyFromStream(DataInputStream in) throws IOException{
		client_id = in.readInt();
		number = in.readInt();
		package_size = in.readInt();
		timeout = in.readInt();
		
		
		// The clock is checked after each byte and readByte blocks, so the timeout can only stop
		// the loop between bytes; e.g. a timeout of 100 with 1500 bytes stops once 100 ms have
		// passed since the header, leaving the rest unread in the stream.
		long start = System.currentTimeMillis();
		long now = start;
		int i = 0;
		// read the payload until it is complete or the timeout (0 = none) has passed
		while ( i < package_size && ( timeout==0 || (now- start < timeout))  ) {
			in.readByte();
			now = System.currentTimeMillis();
			i++;
		}
		
		// Success means every announced byte was consumed; a size of 0 counts as success at once.
		if(i == package_size){
			this.setSuccess_read(true);
		}else{
			this.setSuccess_read(false);
		}
		
		
		
		return isSuccess_read();
	}
}

/*
 * Carries four int settings (payload size, package count, client id, timeout) as the body of an
 * INIT-typed message. The body is written and read as four big-endian ints in one fixed order, 16
 * bytes in all.
 */
package com.pt.nt.probe.tcp.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TCPInitMessage extends TCPMsg{
	private int package_size;
	private int package_num;
	private int client_id;
	private int timeout;
	
	
	private boolean success_read;
	
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	
	/**
	 * Chains to the no-arg constructor first, so the type is INIT before the four fields are
	 * filled.
	 */
	public TCPInitMessage(int package_size, int package_num, int client_id, int timeout){
		this();
		this.package_size = package_size;
		this.package_num = package_num;
		this.client_id = client_id;
		this.timeout = timeout;
	}
	
	
	public TCPInitMessage(){
		super(INIT);
	}
	
	@Override
	public void writeBodyToStream(DataOutputStream output) throws IOException {
		
		output.writeInt(package_size);
		
		output.writeInt(package_num);
		output.writeInt(client_id);
		output.writeInt(timeout);
		
	}
	@Override
	public boolean readBodyFromStream(DataInputStream in) throws IOException {
		
		// Fields are read in exactly the order writeBodyToStream writes them; reordering either
		// side would swap values between the two peers.
		this.package_size  = in.readInt();
		this.package_num  = in.readInt();
		this.client_id = in.readInt();
		this.timeout = in.readInt();
		success_read = true;
		return success_read ;
	}
	public int getPackage_size() {
		return package_size;
	}
	public void setPackage_size(int package_size) {
		this.package_size = package_size;
	}
	public int getPackage_num() {
		return package_num;
	}
	public void setPackage_num(int package_num) {
		this.package_num = package_num;
	}
	
	
	public int getClient_id() {
		return client_id;
	}
	public void setClient_id(int client_id) {
		this.client_id = client_id;
	}
	
	
	public int getTimeout() {
		return timeout;
	}

	public static void main(String[] args) {
		
		// Builds a message with sizes of 5 and prints the inherited success flag, which no
		// constructor here sets, so it holds its default.
		TCPMsg msg = new TCPInitMessage(5, 5, 5, 1);
		System.out.println(msg.isSuccess_read());
	}
}

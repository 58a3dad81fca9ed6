/*
 * Builds and parses the probe's packet: a 20-byte header holding length, ID, send time and remote
 * port, followed by the content bytes. The fields and a ready byte array are kept side by side.
 * The setters for ID, time and port patch the array in place, so one message can be reused without
 * rebuilding it. readFromBytes copies only the ID and the time from a received buffer, and this is
 * how the listener reads acks.
 */
package com.pt.nt.probe.udp;

import com.hongganju.communication.data.peerTask.nt.NTUDPTask;
import com.pt.nt.util.ByteUtil;

public class NTUDPMsg {

	// 共20个字节
	private Integer length; 			// package length 4个字节
	private Integer id; 				// package index 4个字节
	private Long time; 					// send time 8个字节
	private Integer remote_port; 		// remote port 4个字节
	private String content; 			// package content
	private static final int CONST_HEAD = 20; 				// 共20个字节的头部
	/**
	 * Wire form of the message, written by initPackage and patched by the setters.
	 */
	private byte[] packageByte;

	public NTUDPMsg(int id, long time, int port, String content) {
		// Length counts the header plus the content bytes, e.g. "ack" gives 20 + 3 = 23.
		this.length = CONST_HEAD + content.getBytes().length;
		this.id = id;
		this.time = time;
		this.content = content;
		this.remote_port = port;
		initPackage();
	}
	
	public NTUDPMsg(NTUDPTask tk, int id, int port) {
		this.length = CONST_HEAD + tk.getPackageSize();
		this.remote_port = port;
		this.id = id;
		// The send time is System.nanoTime, so it only means something when compared with nanoTime
		// on the same machine.
		this.time = System.nanoTime();
		// The content is PackageSize zero bytes; only its size matters to the test.
		this.content = new String(new byte[tk.getPackageSize()]);
		initPackage();	
	}

	public NTUDPMsg(byte[] recv) {
		this.length = ByteUtil.byte4ToInt(recv);
		this.id = ByteUtil.byte4ToInt(recv, 4);
		this.time = ByteUtil.byte8ToLong(recv, 8);
		this.remote_port = ByteUtil.byte4ToInt(recv, 16);
		// Content length comes from the length field inside the buffer, not from the buffer's own
		// size.
		this.content = new String(recv, CONST_HEAD, length-CONST_HEAD);
		packageByte=recv;
	}

	@Override
	public String toString() {
		String buffer = "\n";
		buffer += "id:" + this.id;
		buffer += " time:" + this.time;
		buffer += " length:" + this.length;
		buffer += " content:" + this.content;
		return buffer;
	}
	
	private void initPackage(){
		// Layout: length at offset 0, ID at 4, time at 8 (8 bytes), port at 16, content from 20.
		packageByte = new byte[this.length];
		
		byte[] bLength =  ByteUtil.intTo4Bytes(this.length);
		System.arraycopy(bLength, 0, packageByte, 0, bLength.length);			
		
		byte[] bID =  ByteUtil.intTo4Bytes(this.id);
		System.arraycopy(bID, 0, packageByte, 4, bID.length);
		
		byte[] bTime = ByteUtil.longTo8Bytes(this.time);
		System.arraycopy(bTime, 0, packageByte, 8, bTime.length);
		
		byte[] bPort = ByteUtil.intTo4Bytes(this.remote_port);
		System.arraycopy(bPort, 0, packageByte, 16, bPort.length);
		
		byte[] bContent = this.content.getBytes();
		System.arraycopy(bContent, 0, packageByte, CONST_HEAD, bContent.length);
	}

	public byte[] getPackage(){
		return packageByte;
	}	
	
	public void setTime(long time){
		// Writing only on change skips the byte conversion when a value repeats.
		if(this.time != time){
			this.time = time;
			_setPackageTime(time);
		}	
	}
	
	public void setID(int id){
		if(this.id != id){
			this.id = id;
			_setPackageID(id);
			
		}		
	}
	
	public Integer getID(){
		return this.id;
	}
	
	/**
	 * Returns the size of the byte array, not the stored length field.
	 */
	public Integer getLength(){
		return this.packageByte.length;
	}
	
	private void _setPackageID(int id){
		byte[] bID =  ByteUtil.intTo4Bytes(id);
		System.arraycopy(bID, 0, packageByte, 4, 4);	
	}
	
	private void _setPackageTime(long time){
		byte[] bTime = ByteUtil.longTo8Bytes(time);
		System.arraycopy(bTime, 0, packageByte, 8, 8);
	}

	public Integer getRemote_port() {
		return remote_port;
	}	
	
	public void setRemote_port(Integer remote_port) {
		if(this.remote_port != remote_port){
			byte[] bPort = ByteUtil.intTo4Bytes(remote_port);
			this.remote_port = remote_port;
			System.arraycopy(bPort, 0, packageByte, 16, 4);
		}
	}
	
	
	// read header fields directly from a raw package
	public static int getPackageID(byte[] bPackage){
		// These static readers take a header field straight from a raw buffer without building a
		// message.
		return ByteUtil.byte4ToInt(bPackage, 4);		
	}
	
	public static int getPackageLength(byte[] bPackage){
		return ByteUtil.byte4ToInt(bPackage);		
	}
	
	public static long getPackageTime(byte[] bPackage){
		return ByteUtil.byte8ToLong(bPackage, 8);				
	}
	
	public static long getPackagePort(byte[] bPackage){
		return ByteUtil.byte4ToInt(bPackage, 16);				
	}

	public Long getTime() {
		return time;
	}


	/**
	 * Length, port and content are left as they were, so after this call only getID and getTime
	 * reflect the received packet.
	 */
	public void readFromBytes(byte[] recv) {
		setID(getPackageID(recv));
		setTime(getPackageTime(recv));
	}


}

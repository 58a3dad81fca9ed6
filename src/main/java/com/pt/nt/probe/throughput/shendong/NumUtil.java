/*
 * Packs an int into four bytes, lowest byte first, and back again, so btoi(itob(x)) equals x. In
 * itob, the left shifts drop the higher bytes and the byte cast keeps 8 bits. In btoi, the masks
 * undo sign extension.
 */
package com.pt.nt.probe.throughput.shendong;

public class NumUtil {
	
    public static byte[] itob(int i){
    	byte[] mybyte = new byte[4];
    	mybyte[3] = (byte)(i>>24);
    	mybyte[2] = (byte)((i<<8)>>24);
    	mybyte[1] = (byte)((i<<16)>>24);
    	mybyte[0] = (byte)((i<<24)>>24);
    	return mybyte;
    }
    
    public static int btoi(byte[] bytes){
    	int num;
    	num = bytes[0]&0x000000FF;
    	num |= ((bytes[1]<<8)&0x0000FF00);
    	num |= ((bytes[2]<<16)&0x00FF0000);
    	num |= ((bytes[3]<<24)&0xFF000000);
    	return num;
    }
    
}

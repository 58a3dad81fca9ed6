/*
 * Reads little-endian 16-bit and 32-bit values from native memory at an int address by copying the
 * bytes out with OS.MoveMemory and combining them low byte first.
 */
package com.pt.client.ie;

import org.eclipse.swt.internal.win32.OS;

public class GOleUtil
{
	public static short getShortFromMemory(int ptr) {
		byte data[] = new byte[2];
		OS.MoveMemory(data,ptr,2);
		int ret = data[1]&0xff;
		ret<<=8;
		ret+=(data[0]&0xff);
		return (short)ret;
	}

	public static int getIntFromMemory(int ptr) {
		byte data[] = new byte[4];
		OS.MoveMemory(data,ptr,4);
		long ret = data[3]&0xff;
		ret<<=8;
		ret+=(data[2]&0xff);
		ret<<=8;
		ret+=(data[1]&0xff);
		ret<<=8;
		ret+=(data[0]&0xff);
		return (int)ret;
	}
}

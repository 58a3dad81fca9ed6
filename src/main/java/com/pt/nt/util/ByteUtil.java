package com.pt.nt.util;

/**
 * Big-endian conversions for the probe packet headers (length, id, time, port) and the one-byte
 * throughput tags and ids; both ends use this class, so the order only has to match itself.
 */
public class ByteUtil {

	public static byte[] intTo4Bytes(int value) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			// An unsigned shift, most significant byte first; for example, 0x01020304 gives
			// {1,2,3,4}.
			b[i] = (byte) (value >>> (24 - 8 * i));
		}
		return b;
	}

	public static byte[] longTo8Bytes(long value) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (value >>> (56 - 8 * i));
		}
		return b;
	}

	public static int byte4ToInt(byte[] b) {
		return byte4ToInt(b, 0);
	}

	/**
	 * Reads b[off] through b[off+3]; there must be four bytes from off.
	 */
	public static int byte4ToInt(byte[] b, int off) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			// The & 0xff stops sign extension, so {0,0,0,(byte)0xC8} gives 200, not -56.
			value = (value << 8) | (b[off + i] & 0xff);
		}
		return value;
	}

	public static long byte8ToLong(byte[] b, int off) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (b[off + i] & 0xff);
		}
		return value;
	}

	/** Low byte of the int, e.g. 200 becomes (byte) -56. */
	public static byte I2B(int value) {
		return (byte) value;
	}

	/** Unsigned value of the byte, 0..255. */
	public static int B2I(byte b) {
		return b & 0xff;
	}
}

/*
 * Reads an input stream in 1024-byte chunks until read returns zero or less, closes the stream,
 * and decodes all bytes as GBK text.
 */
package com.pt.client.net.tool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamToString {
	public static String toString(InputStream in) throws Exception {
		ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();
		byte[] buffer = null;
		while (true) {
			buffer = new byte[1024];
			int count = in.read(buffer);
			if (count <= 0) {
				break;
			}
			bufferOut.write(buffer, 0, count);
		}
		in.close();
		return new String(bufferOut.toByteArray(), "gbk");
	}
}

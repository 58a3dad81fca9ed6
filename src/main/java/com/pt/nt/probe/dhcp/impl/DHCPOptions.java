/*
 * Holds one DHCP message's options by code and converts them to and from the code, length and data
 * wire form; when a code repeats, only its last data is kept.
 */
package com.pt.nt.probe.dhcp.impl;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 描述：DHCP报文的选项(代码-数据)，按 代码,长度,数据 编码，以255结束
 */
public class DHCPOptions {
	
	/**
	 * Options are written in the order they were first set; replacing an option's data keeps its
	 * position.
	 */
	private Map<Integer, byte[]> options = new LinkedHashMap<Integer, byte[]>();

	/**
	 * 返回选项的数据(不含代码和长度)，没有该选项时返回null
	 */
	public byte[] getOptionData(int code) {
		return options.get(code);
	}
	
	void setOptionData(int code, byte[] data) {
		options.put(code, data);
	}
	
	byte[] externalize() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<Integer, byte[]> e : options.entrySet()) {
			out.write(e.getKey());
			out.write(e.getValue().length);
			out.write(e.getValue(), 0, e.getValue().length);
		}
		out.write(255);
		return out.toByteArray();
	}
	
	void internalize(ByteBuffer buf) {
		// A code and its length need two bytes; code 0 is padding with no length byte, and 255
		// ends the list.
		while (buf.remaining() >= 2) {
			int code = buf.get() & 0xff;
			if (code == 255) {
				break;
			}
			if (code == 0) {
				continue;
			}
			byte[] data = new byte[buf.get() & 0xff];
			buf.get(data);
			options.put(code, data);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<Integer, byte[]> e : options.entrySet()) {
			s.append(' ').append(e.getKey()).append('/').append(e.getValue().length);
		}
		return s.toString();
	}
}

/*
 * A plain mutable holder, filled by POP3Store.getProtocol and returned to callers.
 */
package com.hongganju.s.mail.pop3;

/**
 * POP3连接的测量值：开始、连接完成、首字节、结束的时间(ms)和收到的字节数
 */
public class Protocol {
	
	public long startTime;
	public long connectTime;
	public long firstByteTime;
	public long endTime;
	public long receivedBytes;
}

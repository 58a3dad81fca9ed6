/*
 * Holds the outcome of one timed name lookup: the resolved address as text and the lookup time in
 * milliseconds.
 */
package com.hongganju.nt.dns;

/**
 * 一次域名解析的结果：服务器IP和解析用时(ms)
 */
public class DNSResult {

	private String serverIp;
	
	private long dnsTime;
	
	public DNSResult(String serverIp, long dnsTime) {
		this.serverIp = serverIp;
		this.dnsTime = dnsTime;
	}

	public String getServerIp() {
		return serverIp;
	}

	public long getDnsTime() {
		return dnsTime;
	}
}

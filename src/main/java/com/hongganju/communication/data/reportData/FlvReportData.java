/*
 * Stores one FLV stream playback measurement as text on top of ReportDataBase. It covers buffering
 * and frame-rate results, download speeds and timings, and DNS, ping and traceroute output, plus a
 * list of FlvItem entries. Each setter stores its argument unchanged. firstPlayTime is the only
 * field with a getter.
 */
package com.hongganju.communication.data.reportData;

import java.util.List;

public class FlvReportData extends ReportDataBase {
	private static final long serialVersionUID = 1L;
	/**
	 * firstPlayTime is the one field here that can be read back through this class.
	 */
	private String firstPlayTime;
	private String avgDownloadSpeed;
	private String bufferQuality;
	private String cname;
	private String connectionTime;
	private String contentBytes;
	private String DNSTime;
	private String DNS_IP;
	/**
	 * The buffer totals below, totalBufferTime and totalnumofbuffer, are not derived from
	 * flvItems. They hold whatever the setters receive, so a maintainer cannot assume they match
	 * the list.
	 */
	private String delayTime;
	/**
	 * encodedFPS, playingFPS and fpsQuality are three independent Strings. No relation between
	 * them is enforced here.
	 */
	private String encodedFPS;
	private String firstBufferTime;
	private String firstByteTime;
	/**
	 * setFlvItems stores the caller's list reference and accepts null, so later edits to that list
	 * show up here.
	 */
	private List<FlvItem> flvItems;
	private String fpsQuality;
	private String instantSpeed;
	private String instantTime;
	private String maxbufferlength;
	/**
	 * measurementTime sits beside startTime and overTime from ReportDataBase, but no ordering or
	 * arithmetic between them is done in this class.
	 */
	private String measurementTime;
	private String nslookup;
	private String nslookupResult;
	private String POPIP;
	private String ping;
	private String pingResult;
	private String playingFPS;
	private String protocolType;
	private String streamType;
	private String streamingBitrate;
	private String totalBufferTime;
	private String totalDownLoadTime;
	private String totalPlayTime;
	private String totalnumofbuffer;
	private String traceroute;
	private String tracerouteResult;
	/**
	 * Unlike the single-URL types, this class has no redirect, SSL or request timing fields.
	 */
	private String URL;

	public String getFirstPlayTime() {
		return firstPlayTime;
	}

	public void setFirstPlayTime(String firstPlayTime) {
		this.firstPlayTime = firstPlayTime;
	}

	public void setAvgDownloadSpeed(String avgDownloadSpeed) {
		this.avgDownloadSpeed = avgDownloadSpeed;
	}

	public void setBufferQuality(String bufferQuality) {
		this.bufferQuality = bufferQuality;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setConnectionTime(String connectionTime) {
		this.connectionTime = connectionTime;
	}

	public void setContentBytes(String contentBytes) {
		this.contentBytes = contentBytes;
	}

	public void setDNSTime(String DNSTime) {
		this.DNSTime = DNSTime;
	}

	public void setDNS_IP(String DNS_IP) {
		this.DNS_IP = DNS_IP;
	}

	public void setDelayTime(String delayTime) {
		this.delayTime = delayTime;
	}

	public void setEncodedFPS(String encodedFPS) {
		this.encodedFPS = encodedFPS;
	}

	public void setFirstBufferTime(String firstBufferTime) {
		this.firstBufferTime = firstBufferTime;
	}

	public void setFirstByteTime(String firstByteTime) {
		this.firstByteTime = firstByteTime;
	}

	/**
	 * Keeps the given list object as is. No copy is made and no null check is done.
	 */
	public void setFlvItems(List<FlvItem> flvItems) {
		this.flvItems = flvItems;
	}

	public void setFpsQuality(String fpsQuality) {
		this.fpsQuality = fpsQuality;
	}

	public void setInstantSpeed(String instantSpeed) {
		this.instantSpeed = instantSpeed;
	}

	public void setInstantTime(String instantTime) {
		this.instantTime = instantTime;
	}

	public void setMaxbufferlength(String maxbufferlength) {
		this.maxbufferlength = maxbufferlength;
	}

	public void setMeasurementTime(String measurementTime) {
		this.measurementTime = measurementTime;
	}

	public void setNslookup(String nslookup) {
		this.nslookup = nslookup;
	}

	public void setNslookupResult(String nslookupResult) {
		this.nslookupResult = nslookupResult;
	}

	public void setPOPIP(String POPIP) {
		this.POPIP = POPIP;
	}

	public void setPing(String ping) {
		this.ping = ping;
	}

	public void setPingResult(String pingResult) {
		this.pingResult = pingResult;
	}

	public void setPlayingFPS(String playingFPS) {
		this.playingFPS = playingFPS;
	}

	public void setProtocolType(String protocolType) {
		this.protocolType = protocolType;
	}

	public void setStreamType(String streamType) {
		this.streamType = streamType;
	}

	public void setStreamingBitrate(String streamingBitrate) {
		this.streamingBitrate = streamingBitrate;
	}

	public void setTotalBufferTime(String totalBufferTime) {
		this.totalBufferTime = totalBufferTime;
	}

	public void setTotalDownLoadTime(String totalDownLoadTime) {
		this.totalDownLoadTime = totalDownLoadTime;
	}

	public void setTotalPlayTime(String totalPlayTime) {
		this.totalPlayTime = totalPlayTime;
	}

	public void setTotalnumofbuffer(String totalnumofbuffer) {
		this.totalnumofbuffer = totalnumofbuffer;
	}

	public void setTraceroute(String traceroute) {
		this.traceroute = traceroute;
	}

	public void setTracerouteResult(String tracerouteResult) {
		this.tracerouteResult = tracerouteResult;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}
}

/*
 * Records the text results of a network probe on top of ReportDataBase. It is the shared parent of
 * DNSReportData and LinkReportData, which add nothing to it.
 */
package com.hongganju.communication.data.reportData;

/**
 * Its only getters are getNslookupResult and getPingResult; every other field can only be written
 * here.
 */
public class NetReportData extends ReportDataBase {
	private static final long serialVersionUID = 1L;
	private String cname;
	private String DNS_IP;
	/**
	 * Named dnsTime, with setter setDnsTime, unlike the DNSTime/setDNSTime pair used by the other
	 * report types.
	 */
	private String dnsTime;
	private String nslookup;
	private String nslookupResult;
	private String POPIP;
	private String ping;
	private String pingResult;
	private String port;
	private String protocolType;
	private String traceroute;
	private String tracerouteResult;
	private String URL;

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setDNS_IP(String DNS_IP) {
		this.DNS_IP = DNS_IP;
	}

	public void setDnsTime(String dnsTime) {
		this.dnsTime = dnsTime;
	}

	public void setNslookup(String nslookup) {
		this.nslookup = nslookup;
	}

	/**
	 * Returns the stored text as is, null if setNslookupResult was never called.
	 */
	public String getNslookupResult() {
		return nslookupResult;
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

	/**
	 * Returns the stored ping result text, or null when it was never set.
	 */
	public String getPingResult() {
		return pingResult;
	}

	public void setPingResult(String pingResult) {
		this.pingResult = pingResult;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setProtocolType(String protocolType) {
		this.protocolType = protocolType;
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

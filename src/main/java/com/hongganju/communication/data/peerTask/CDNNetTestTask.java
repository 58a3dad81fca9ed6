/*
 * Read-only Serializable bean whose eleven String fields hold probe parameters; values get in only
 * through deserialization or reflection, because it has no setters or constructor, and absent ones
 * read back as null. Its fields match NetTestTask one for one, but the two only share TestTaskBase
 * as parent, so code handling both must branch on type.
 */
package com.hongganju.communication.data.peerTask;

public class CDNNetTestTask extends TestTaskBase {
	private static final long serialVersionUID = 1L;
	private String digParam;
	private String nslookupDns;
	private String nslookupDomain;
	private String nslookupOption;
	private String pingIp;
	private String pingOption;
	private String port;
	private String portIp;
	private String traceRouteOption;
	private String tracerouteIp;
	private String URL;

	public String getDigParam() {
		return digParam;
	}

	public String getNslookupDns() {
		return nslookupDns;
	}

	public String getNslookupDomain() {
		return nslookupDomain;
	}

	public String getNslookupOption() {
		return nslookupOption;
	}

	public String getPingIp() {
		return pingIp;
	}

	public String getPingOption() {
		return pingOption;
	}

	public String getPort() {
		return port;
	}

	public String getPortIp() {
		return portIp;
	}

	public String getTraceRouteOption() {
		return traceRouteOption;
	}

	public String getTracerouteIp() {
		return tracerouteIp;
	}

	public String getURL() {
		return URL;
	}
}

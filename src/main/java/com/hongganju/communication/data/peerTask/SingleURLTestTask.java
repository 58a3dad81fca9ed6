/*
 * Read-only Serializable bean with nineteen String options for a single-URL test, populated only
 * by deserialization or reflection because it has no setters; unset options read back as null.
 * CDNSingleURLTestTask repeats the same fields as a sibling under TestTaskBase, so edits here do
 * not carry over to it.
 */
package com.hongganju.communication.data.peerTask;

public class SingleURLTestTask extends TestTaskBase {
	private static final long serialVersionUID = 1L;
	private String checkDNS;
	private String customHostFile;
	private String customHttpHeader;
	private String customUserAgent;
	private String digParam;
	private String falseTXT;
	private String httpAuthPassword;
	private String httpAuthUserName;
	/**
	 * A String, distinct from the boolean isInstant inherited from TestTaskBase; the two are
	 * stored independently and nothing here keeps them in agreement.
	 */
	private String ifInstant;
	/**
	 * Text, not a number: callers parsing it should expect null when the field was absent.
	 */
	private String interval;
	private String language;
	private String nslookupDns;
	private String nslookupDomain;
	private String nslookupOption;
	private String pingOption;
	private String redirectNum;
	private String traceRouteOption;
	private String trueTXT;
	private String URL;

	public String getCheckDNS() {
		return checkDNS;
	}

	public String getCustomHostFile() {
		return customHostFile;
	}

	public String getCustomHttpHeader() {
		return customHttpHeader;
	}

	public String getCustomUserAgent() {
		return customUserAgent;
	}

	public String getDigParam() {
		return digParam;
	}

	public String getFalseTXT() {
		return falseTXT;
	}

	public String getHttpAuthPassword() {
		return httpAuthPassword;
	}

	public String getHttpAuthUserName() {
		return httpAuthUserName;
	}

	public String getIfInstant() {
		return ifInstant;
	}

	public String getInterval() {
		return interval;
	}

	public String getLanguage() {
		return language;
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

	public String getPingOption() {
		return pingOption;
	}

	public String getRedirectNum() {
		return redirectNum;
	}

	public String getTraceRouteOption() {
		return traceRouteOption;
	}

	public String getTrueTXT() {
		return trueTXT;
	}

	public String getURL() {
		return URL;
	}
}

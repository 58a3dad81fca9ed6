/*
 * Read-only task bean holding twenty-five String options for a page test, filled only through
 * deserialization or reflection since the class has no setters; each getter returns its field
 * untouched, so an option missing from the incoming data comes back as null. Its field set matches
 * PageTestTask exactly, but the two classes only share TestTaskBase, so code written against
 * PageTestTask cannot take this type.
 */
package com.hongganju.communication.data.peerTask;

public class CDNPageTestTask extends TestTaskBase {
	private static final long serialVersionUID = 1L;
	private String browserType;
	/**
	 * Like clearCache and onlyBase, kept as a String rather than a boolean, so callers compare
	 * text and must handle null themselves.
	 */
	private String checkDNS;
	private String clearCache;
	private String customHostFile;
	private String customHttpHeader;
	private String customUserAgent;
	private String cutScreenOption;
	private String digParam;
	private String excludeUrlList;
	private String falseTXT;
	private String httpAuthPassword;
	private String httpAuthUserName;
	private String includeUrlList;
	private String language;
	private String nslookupDns;
	private String nslookupDomain;
	private String nslookupOption;
	private String onlyBase;
	/**
	 * Separate from the overTime inherited from TestTaskBase; both are Strings, so any numeric use
	 * needs parsing with a null check first.
	 */
	private String overTimeSingle;
	private String pingOption;
	private String redirectNum;
	private String subsequentNum;
	private String traceRouteOption;
	private String trueTXT;
	private String URL;

	public String getBrowserType() {
		return browserType;
	}

	public String getCheckDNS() {
		return checkDNS;
	}

	public String getClearCache() {
		return clearCache;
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

	public String getCutScreenOption() {
		return cutScreenOption;
	}

	public String getDigParam() {
		return digParam;
	}

	public String getExcludeUrlList() {
		return excludeUrlList;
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

	public String getIncludeUrlList() {
		return includeUrlList;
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

	public String getOnlyBase() {
		return onlyBase;
	}

	public String getOverTimeSingle() {
		return overTimeSingle;
	}

	public String getPingOption() {
		return pingOption;
	}

	public String getRedirectNum() {
		return redirectNum;
	}

	public String getSubsequentNum() {
		return subsequentNum;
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

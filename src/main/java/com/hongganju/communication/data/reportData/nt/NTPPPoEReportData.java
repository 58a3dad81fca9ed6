/*
 * Records one PPPoE test: an authentication code, the connect time (0 if it was never set) and an
 * error code.
 */
package com.hongganju.communication.data.reportData.nt;

public class NTPPPoEReportData extends NTReportDataBase {
	private static final long serialVersionUID = 1L;
	private String authenticationCode;
	private int connectTime;
	private String errorCode;

	public void setAuthenticationCode(String authenticationCode) {
		this.authenticationCode = authenticationCode;
	}

	public void setConnectTime(int connectTime) {
		this.connectTime = connectTime;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}

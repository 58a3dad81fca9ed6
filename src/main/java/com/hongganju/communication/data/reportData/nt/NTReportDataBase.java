/*
 * Adds to the shared task fields the outcome of an NT test: a result code and a free-text error
 * description, both readable and writable.
 */
package com.hongganju.communication.data.reportData.nt;

import com.hongganju.communication.data.reportData.base.ReportDataRoot;

/**
 * Base of the NT results; testResult is one of the TEST_* codes.
 */
public class NTReportDataBase extends ReportDataRoot {
	private static final long serialVersionUID = 1L;
	public static final int TEST_SUCCESS = 0;
	public static final int TEST_FAIL = 1;
	public static final int TEST_TIMEOUT = 2;
	private String errorDescription;
	/**
	 * Boxed, so it is null until set; setTestResult accepts any Integer, not only the three TEST_*
	 * values.
	 */
	private Integer testResult;

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public Integer getTestResult() {
		return testResult;
	}

	public void setTestResult(Integer testResult) {
		this.testResult = testResult;
	}
}

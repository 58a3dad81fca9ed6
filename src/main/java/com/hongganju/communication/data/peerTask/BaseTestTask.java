package com.hongganju.communication.data.peerTask;

/**
 * The network-speed check: a URL downloaded every executeFrequency minutes within baseTaskOvertime seconds.
 */
public class BaseTestTask extends TestTaskBase {
	private static final long serialVersionUID = 1L;
	/**
	 * Both timing fields are strings that must be parsed. For example, a frequency of "5" is
	 * 300000 ms and an overtime of "30" is 30000 ms.
	 */
	private String baseTaskOvertime;
	private String baseTaskSessionId;
	private String executeFrequency;
	private String URL;

	public String getBaseTaskOvertime() {
		return baseTaskOvertime;
	}

	public String getBaseTaskSessionId() {
		return baseTaskSessionId;
	}

	public String getExecuteFrequency() {
		return executeFrequency;
	}

	public String getURL() {
		return URL;
	}
}

/*
 * Holds one flvItems entry of FlvReportData: a bufferOrPlay value with its start and total time,
 * all kept as unparsed Strings.
 */
package com.hongganju.communication.data.reportData;

import java.io.Serializable;

public class FlvItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bufferOrPlay;
	private String startTime;
	private String totalTime;

	public void setBufferOrPlay(String bufferOrPlay) {
		this.bufferOrPlay = bufferOrPlay;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}
}

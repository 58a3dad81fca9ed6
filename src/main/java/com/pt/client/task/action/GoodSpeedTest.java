package com.pt.client.task.action;

/**
 * Shared state between the download listener and the speed sampler; intervalOfSample is in
 * milliseconds. The listener writes finishedTime before isFinished, so a sampler that sees
 * isFinished also sees the finish time.
 */
class GoodSpeedTest{
	int intervalOfSample = 5000;
	int maxSampleCount = 24;
	
	long downloadedByteNum;
	volatile boolean isFinished;
	long finishedTime;
	boolean isNeedStop;
}

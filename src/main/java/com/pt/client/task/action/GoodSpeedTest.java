package com.pt.client.task.action;

/**
 * Shared state between the download listener and the speed sampler; intervalOfSample is in
 * milliseconds.
 */
class GoodSpeedTest{
	int intervalOfSample = 5000;
	int maxSampleCount = 24;
	
	long downloadedByteNum;
	boolean isFinished;
	long finishedTime;
	boolean isNeedStop;
}

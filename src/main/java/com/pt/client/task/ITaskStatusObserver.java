/*
 * Callbacks for login progress, waiting state and task counts; of these, DealTasks calls only
 * finishedTaskCount, passing 1 per queued result.
 */
package com.pt.client.task;

public interface ITaskStatusObserver {

	void logining(String url);
	
	void loginError(String errType);
	
	void logined(String url);
	
	void askedTaskCount(int newAskedTaskCount);
	
	void finishedTaskCount(int newFinishedTaskCount);
	
	void sentTaskCount(int newSentTaskCount);
	
	void timeoutTaskCount(int newTimeoutTaskCount);
	
	void waitingTask(boolean isWaiting);
	
	void sendErrorTaskCount(int newSendErrorTaskCount);
}

/*
 * Turns task status callbacks into writes to a Status object, all under the observer's lock. The
 * constructor reads and clears the file, picks a language pack from the default locale, marks the
 * agent offline and starts the minute timer. Counter callbacks go through add, status changes
 * through setStatus, and every path ends in save, which also recomputes the online time once
 * logined has set loginTime.
 */
package com.pt.client.task;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

import com.pt.client.conf.LanguagePackDefine;
import com.pt.client.conf.PropertiesConf;
import com.pt.client.conf.Status;

/**
 * Keeps the agent's status file (conf/status), which the GUI reads: a count of 0 resets it, any
 * other value is added; the file is rewritten on every change and once a minute, so the online
 * time stays current and the GUI does not take it for stale.
 */
public class StatusFileObserver implements ITaskStatusObserver {
	static Logger logger = Logger.getLogger(StatusFileObserver.class);

	Status status;
	PropertiesConf languagePack;
	/**
	 * -1 until logined; save writes the online time only while this is positive.
	 */
	long loginTime = -1;

	public StatusFileObserver(String file) throws Exception {
		status = Status.read(file);
		status.clear();
		// Any default language containing "zh" selects the Chinese pack; every other language gets
		// English.
		languagePack = PropertiesConf.getInstance(Locale.getDefault().getLanguage().indexOf("zh") >= 0
				? "conf/cn.define" : "conf/en.define", "utf-8");
		setStatus(LanguagePackDefine.MAIN_USER_STATUS_OFFLINE);
		// A daemon thread, so it does not keep the JVM alive; its first run comes one minute after
		// construction.
		Timer timer = new Timer("status", true);
		timer.schedule(new TimerTask() {
			public void run() {
				save();
			}
		}, 60000, 60000);
	}

	synchronized void setStatus(String key) {
		// The file stores the translated text, not the key.
		status.setValue(Status.PROP_STATUS, languagePack.getProp(key));
		save();
	}

	synchronized void add(String prop, int count) {
		try {
			// A count of 0 resets to 0. Otherwise a negative stored value counts as 0, so stored 3
			// plus 2 gives 5 and stored -1 plus 2 gives 2. If reading the stored value throws,
			// count itself is written.
			status.setIntValue(prop, count == 0 ? 0 : Math.max(status.getIntValue(prop), 0) + count);
		} catch (Exception e) {
			status.setIntValue(prop, count);
		}
		save();
	}

	synchronized void save() {
		try {
			if (loginTime > 0) {
				// Whole elapsed seconds as h:mm:ss, with no cap at 24 hours; 3725 s gives 1:02:05.
				long s = (System.currentTimeMillis() - loginTime) / 1000;
				status.setValue(Status.PROP_ONLINE_TIME, String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
			}
			// Failures are only logged, so the timer thread and callers carry on.
			status.save();
		} catch (Exception e) {
			logger.error("save status error", e);
		}
	}

	public synchronized void logining(String url) {
		status.setValue(Status.PROP_USER, url);
		setStatus(LanguagePackDefine.MAIN_USER_STATUS_LOGINING);
	}

	/**
	 * Not synchronized itself; setStatus takes the lock.
	 */
	public void loginError(String errType) {
		setStatus(LanguagePackDefine.MAIN_USER_STATUS_OFFLINE);
	}

	public synchronized void logined(String url) {
		// Set before setStatus saves, so the first save after login already writes 0:00:00.
		loginTime = System.currentTimeMillis();
		status.setValue(Status.PROP_LOGIN_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(loginTime)));
		setStatus(LanguagePackDefine.MAIN_USER_STATUS_LOGIN);
	}

	public void askedTaskCount(int newAskedTaskCount) {
		add(Status.PROP_ASK_TASK_COUNT, newAskedTaskCount);
	}

	public void finishedTaskCount(int newFinishedTaskCount) {
		add(Status.PROP_FINISH_TASK_COUNT, newFinishedTaskCount);
	}

	public void sentTaskCount(int newSentTaskCount) {
		add(Status.PROP_SENT_TASK_COUNT, newSentTaskCount);
	}

	public void timeoutTaskCount(int newTimeoutTaskCount) {
		add(Status.PROP_OVERTIME_TASK_COUNT, newTimeoutTaskCount);
	}

	public synchronized void waitingTask(boolean isWaiting) {
		// A flag, not a count: waiting is 1, otherwise 0.
		status.setValue(Status.PROP_WAIT_TASK_COUNT, isWaiting ? "1" : "0");
		save();
	}

	public void sendErrorTaskCount(int newSendErrorTaskCount) {
		add(Status.PROP_SENT_ERROR_COUNT, newSendErrorTaskCount);
	}
}

/*
 * Periodically drops caller and callee records that have lived too long, and stops the RTP sender
 * of each expired caller. startTimer schedules a one-shot task on a shared static Timer. Each run
 * schedules a fresh instance before sweeping, so the sweep repeats every DELAY milliseconds until
 * stopTimer cancels the timer.
 */
package com.pt.sipphone;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * remove caller & callee call timed out 
 * and didn't been removed
 */
public class CallCleaner extends TimerTask {

    private static Timer timer;
    /** timer period is 10 minutes, calls older than half of it expire */
    private static int DELAY = 1000 * 60 * 10;

    public static void startTimer() {
	if (timer != null) {
	    stopTimer();
	}

	timer = new Timer();
	timer.schedule(new CallCleaner(), DELAY);
    }

    public static void stopTimer() {
	if (timer != null) {
	    timer.cancel();
	    timer = null;
	}
    }

    @Override
    public void run() {
	// Rescheduling comes before process, so an exception in the sweep, which is caught below, does
	// not end the cycle.
	timer.schedule(new CallCleaner(), DELAY);
	try {
	    process();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private void process() {
	List<HCaller> callers = CallerManager.getInstance().getAllCalls();
	List<HCallee> callees = CalleeManager.getInstance().getAllCalls();

	List<String> removeList = new ArrayList<String>();

	long now = System.currentTimeMillis();

	for (int i = 0; i < callers.size(); i++) {
	    HCaller call = callers.get(i);
	    // Example: a call created 6 minutes ago gives 360000 > 300000, so it is removed; at 4
	    // minutes it stays.
	    if (now - call.createTime > DELAY / 2) {
		// too old
		removeList.add(call.callId);
		if (call.sender != null) {
		    call.sender.stopSending();
		}
	    }
	}

	CallerManager.getInstance().removeSomecalls(removeList);

	for (int i = 0; i < callees.size(); i++) {
	    HCallee call = callees.get(i);
	    if (now - call.createTime > DELAY / 2) {
		// too old
		removeList.add(call.callId);
	    }
	}

	CalleeManager.getInstance().removeSomecalls(removeList);
    }
}

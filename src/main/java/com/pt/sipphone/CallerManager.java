/*
 * Process-wide registry of outgoing calls (HCaller) keyed by the trimmed call ID. It also holds
 * the hook that starts audio when an INVITE is answered: successResponseReceived stamps
 * connectTime and builds a UDPRTPSender toward the remote RTP address. It attaches the sender to
 * the caller so that hangUp and CallCleaner can stop it, then marks the call TALKING.
 */
package com.pt.sipphone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sourceforge.peers.sdp.Codec;

public class CallerManager {

    /**
     * will be called when 200 ok for 'invite' received
     * 
     * @param localAddress
     * @param remoteAddress
     * @param remotePort
     * @param codec
     * @param callId
     *            : caller's Id
     */
    @SuppressWarnings("deprecation")
    public static void successResponseReceived(String localAddress,
	    String remoteAddress, int remotePort, Codec codec, String callId) {
	System.out.println("主叫接通");
	// Answers for call IDs that were never registered through addCall are reported and dropped.
	HCaller caller = getInstance().getCall(callId);
	if (caller == null) {
	    System.out.println("没有主叫对象");
	    return;
	}
	caller.connectTime = System.currentTimeMillis();
	UDPRTPSender sender = new UDPRTPSender(remoteAddress, remotePort,
		codec.getName());
	sender.setCaller(caller);
	caller.sender = sender;
	// The sender is attached even when not started, so a caller that opted out through
	// notSendAudio still moves to TALKING.
	if (!caller.stopSending) {
	    sender.start();
	}
	caller.status = HCaller.TALKING;
    }

    /**
     * A plain HashMap; writes lock it, but getCall reads it without the lock.
     */
    private Map<String, HCaller> calls = new HashMap<String, HCaller>();// <CallID,Call>

    public void addCall(String callId, HCaller call) {
	synchronized (calls) {
	    calls.put(callId, call);
	}
    }

    public void removeCall(String callId) {
	synchronized (calls) {
	    calls.remove(callId);
	}

    }

    public HCaller getCall(String callId) {
	if (callId == null)
	    return null;
	return calls.get(callId);
    }

    private static CallerManager _instance = null;

    /**
     * Lazy singleton without locking, like CalleeManager.
     */
    public static CallerManager getInstance() {
	if (_instance == null) {
	    _instance = new CallerManager();
	}
	return _instance;
    }

    public List<HCaller> getAllCalls() {
	List<HCaller> list = new ArrayList<HCaller>();
	synchronized (calls) {
	    Iterator iter = calls.entrySet().iterator();
	    while (iter.hasNext()) {
		Map.Entry entry = (Map.Entry) iter.next();
		HCaller call = (HCaller) entry.getValue();
		list.add(call);
	    }
	    return list;
	}
    }

    public void removeSomecalls(List<String> list) {
	if (list == null) {
	    return;
	}
	synchronized (calls) {
	    for (int i = 0; i < list.size(); i++) {
		calls.remove(list.get(i));
	    }

	}
    }
}

/*
 * Process-wide registry of incoming calls (HCallee) keyed by call ID. It also owns the SIP
 * UserAgent that callers and the RTP receiver use for invites, termination and port lookup. init
 * must run before the UserAgent is used: it builds the agent with a SIPListenerHImpl and swaps in
 * a synchronized call map. handleAck stamps a callee's ackTime. Add, remove and bulk remove change
 * the map under its lock, and getAllCalls returns a snapshot list.
 */
package com.pt.sipphone;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import net.sourceforge.peers.Logger;
import net.sourceforge.peers.sdp.Codec;
import net.sourceforge.peers.sip.core.useragent.UserAgent;

public class CalleeManager {
    private UserAgent userAgent;
    private Map<String, HCallee> calls = new HashMap<String, HCallee>();
    /**
     * Set only by close and read only through isCloesd; nothing in this class checks it.
     */
    private boolean closed;
    private Logger logger;

    public UserAgent getUserAgent() {
	return userAgent;
    }

    public boolean isCloesd() {
	return closed;
    }

    public void init(final String peersHome, Logger logger) {
	// Single get and put calls are synchronized by the wrapper; loops still lock the map
	// explicitly, as below.
	calls = Collections.synchronizedMap(new HashMap<String, HCallee>());
	closed = false;
	SIPListenerHImpl listener = new SIPListenerHImpl();
	try {
	    userAgent = new UserAgent(listener, peersHome, logger);
	} catch (SocketException e) {
	    // On failure userAgent stays null, and the process exits from the Swing event thread.
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    System.out.println("Peers sip port unavailable, "
			    + "about to leave");
		    System.exit(1);
		}
	    });
	}
	this.logger = logger;
    }

    private static CalleeManager _instance = null;

    /**
     * Lazy singleton without locking; concurrent first calls could create separate instances.
     */
    public static CalleeManager getInstance() {
	if (_instance == null) {
	    _instance = new CalleeManager();
	}
	return _instance;
    }

    public void close() {
	closed = true;
    }

    /**
     * responsed ACK
     * 
     * @param destAdress
     * @param destPort
     * @param codec
     * @param callId
     *            : meaning called's CallId
     */
    public static void handleAck(String destAdress, int destPort, Codec codec,
	    String callId) {
	System.out.println("被叫接通");
	HCallee callee = getInstance().getCall(callId);
	// An ACK for an unknown call ID is reported and ignored.
	if (callee == null) {
	    System.out.println("找不到被叫对象");
	    return;
	}
	callee.ackTime = System.currentTimeMillis();
    }

    public HCallee getCall(String callId) {
	if (callId == null) {
	    return null;
	}
	return calls.get(callId);
    }

    public void addCall(String callId, HCallee call) {
	synchronized (calls) {
	    calls.put(callId, call);
	}
    }

    public void removeCall(String callId) {
	synchronized (calls) {
	    calls.remove(callId);
	}

    }

    public List<HCallee> getAllCalls() {
	List<HCallee> list = new ArrayList<HCallee>();
	// The iterator is created under the lock; a copy is returned so callers can iterate without
	// the lock.
	synchronized (calls) {
	    Iterator iter = calls.entrySet().iterator();
	    while (iter.hasNext()) {
		Map.Entry entry = (Map.Entry) iter.next();
		HCallee call = (HCallee) entry.getValue();
		list.add(call);
	    }
	    return list;
	}
    }

    /**
     * A null list is ignored, and IDs not in the map have no effect.
     */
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

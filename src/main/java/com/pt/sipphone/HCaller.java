/*
 * One outgoing test call and its lifecycle. makeSynCall (blocking) or makeCall (non-blocking)
 * builds a call ID from the target, sends a SIP INVITE through CalleeManager's UserAgent and
 * registers the call with CallerManager. CallerManager.successResponseReceived later attaches the
 * RTP sender and sets TALKING. makeSynCall then waits on this object's monitor until it is
 * notified or times out, hangs up, and fetches the callee's measurements to build an HCallStat.
 */
package com.pt.sipphone;

import com.hongganju.communication.data.reportData.nt.NTUDPReportData;
import com.pt.nt.common.socket.DCSocketClient;
import com.pt.sipphone.util.CallStatUtil;
import com.pt.sipphone.util.HCallUtil;

import net.sf.json.JSONObject;
import net.sourceforge.peers.sip.Utils;
import net.sourceforge.peers.sip.core.useragent.UserAgent;
import net.sourceforge.peers.sip.syntaxencoding.SipUriSyntaxException;
import net.sourceforge.peers.sip.transport.SipRequest;

public class HCaller {

    /**
     * time period for one call in seconds
     */
    public int callTimeSeconds;

    public NTUDPReportData udpResult;

    public HCaller() {
    }

    public String callId = null;

	/**
	 * -1 marks a timestamp that has not been set yet.
	 */
	public long createTime = -1;

	public long ringTime = -1;

    public long connectTime = -1;

    public long endTime = -1;

    public int packageSize = -1;

    public int sentPackages = -1;

    /**
     * packet loss rate
     */
    public float loss = 1;

    public String callerIp = "";

    public String callerId = "";

    public int callerPort;

    public String calleeIp = "";

    public String calleeId = "";

    public int calleePort;

    /**
     * talk time
     */
    public int talkingTime;

    /**
     * sender send packages to target
     */
    public UDPRTPSender sender;

    SipRequest sipRequest;

    /**
     * Checked by CallerManager.successResponseReceived before it starts the sender.
     */
    public boolean stopSending = false;

    public void notSendAudio() {
		stopSending = true;
    }

    private HCallStat stat;

    public static final int INIT = 1;
    /*from caller to callee*/
    public static final int RING = 2;
    /*caller and callee talking*/
    public static final int TALKING = 3;
    /*all finished*/
    public static final int END = 4;
    /*status: INIT->RING->TALKING->END*/
    public int status;

    /**
     * start a simple sync call
     * 
     * @param callToAddress
     * @param callPort
     * @param callTime
     * @return statistics of the call, or null if the invite failed
     */
	public HCallStat makeSynCall(String callToAddress, int callPort,
								 int callTime) {
		callTimeSeconds = callTime;
		// The full ID goes into the INVITE, while the trimmed form is the key in CallerManager.
		String id = HCallUtil.generateHCallID(callToAddress);
		this.callId = HCallUtil.trimRandomCallId(id);
		UserAgent userAgent = CalleeManager.getInstance().getUserAgent();
		calleeIp = callToAddress;
		calleePort = callPort;
		String callTo = "sip:" + callToAddress + ":" + callPort;
		try {
		    // A bad URI returns before anything is registered.
		    sipRequest = userAgent.invite(callTo, id);
		} catch (SipUriSyntaxException e) {
		    e.printStackTrace();
		    return null;
		}
		this.createTime = System.currentTimeMillis();
		CallerManager.getInstance().addCall(callId, this);
		status = INIT;

		// wait for hang up
		synchronized (this) {
		    try {
			// must add timeout here
				wait(callTime * 1000 + 60000);
		    } catch (InterruptedException e) {
				System.out.println("caller timeout");
						e.printStackTrace();
		    }
		}

		// If no UDP result has arrived, the loop sleeps a fixed 10 × 1 s; udpResult is not checked
		// again inside it.
		if (udpResult == null) {
		    // we should wait some seconds for callee to finish and return
		    // data
		    for (int i = 0; i < 10; i++) {
				try {
				    Thread.sleep(1000);
						} catch (Exception e) {
				    e.printStackTrace();
				}
		    }
		}

		hangUp();
		// makeSynCall returns the stat field, which getCallStat assigns only when the query
		// succeeds.
		getCallStat();
		return stat;
    }

    /**
     * start a call
     * 
     * @param callToAddress
     * @param callPort
     */
    public synchronized void makeCall(String callToAddress, int callPort) {
    	String id = HCallUtil.generateHCallID(callToAddress);
    	this.callId = HCallUtil.trimRandomCallId(id);
    	UserAgent userAgent = CalleeManager.getInstance().getUserAgent();
    	calleeIp = callToAddress;
    	calleePort = callPort;
    	String callTo = "sip:" + callToAddress + ":" + callPort;
		try {
		    sipRequest = userAgent.invite(callTo, id);
		} catch (SipUriSyntaxException e) {
		    e.printStackTrace();
		    return;
		}
		this.createTime = System.currentTimeMillis();
		CallerManager.getInstance().addCall(callId, this);
		status = INIT;
    }

    /**
     * hang up this caller manually
     */
    public void hangUp() {
	// A previously set endTime is kept, so repeated hang-ups keep the first end time.
	if (endTime <= 0) {
	    endTime = System.currentTimeMillis();
	}
	
	if (sender != null) {
	    sender.stopSending();
	}
	
	if (sipRequest != null) {
		CalleeManager.getInstance().getUserAgent()
	    	.terminate(sipRequest);
	}
	
	// Removes the call ID from CalleeManager; the CallerManager entry is left for CallCleaner to
	// expire.
	CalleeManager.getInstance().removeCall(callId);
	status = END;
    }

    /**
     * Once a query succeeds, later getCallStat calls return the cached stat without asking the
     * callee again.
     */
    private boolean haveFinalStat = false;

    public HCallStat getCallStat() {
	if (haveFinalStat && stat != null) {
	    return stat;
	}
	try {
	    // Asks the callee host for its record of this call ID; the JSON reply is mapped onto an
	    // HCallee bean and combined with this caller's data.
	    String ret = DCSocketClient.sendMessage(9, callId, calleeIp);
	    //json object
	    JSONObject j = JSONObject.fromObject(ret);
	    HCallee co = (HCallee) JSONObject.toBean(j, HCallee.class);
    	stat = CallStatUtil.createStat(this, co);
    	haveFinalStat = true;
	} catch (Exception e) {
	    e.printStackTrace();
	    return CallStatUtil.createFailStat(this);
	}
    	return stat;
    }
}

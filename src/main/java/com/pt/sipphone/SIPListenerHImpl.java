/*
 * Handles the peers user agent's SIP callbacks for both roles of the phone. As callee,
 * incomingCall records an HCallee under the call id trimmed by HCallUtil, waits the configured
 * pickup delay, accepts the call and marks it connected. As caller, ringing and calleePickup
 * update the HCaller and start its media through CallerManager. remoteHangup stamps the end time
 * on whichever record matches and stops the caller's sender. The callbacks marked synchronized
 * share this listener's lock, so one that is in progress holds back the others.
 */
package com.pt.sipphone;

import com.pt.sipphone.util.HCallUtil;

import net.sourceforge.peers.rtp.RFC4733;
import net.sourceforge.peers.sdp.Codec;
import net.sourceforge.peers.sip.Utils;
import net.sourceforge.peers.sip.core.useragent.SipListener;
import net.sourceforge.peers.sip.syntaxencoding.SipHeaderFieldName;
import net.sourceforge.peers.sip.syntaxencoding.SipHeaderFieldValue;
import net.sourceforge.peers.sip.syntaxencoding.SipHeaders;
import net.sourceforge.peers.sip.transactionuser.Dialog;
import net.sourceforge.peers.sip.transactionuser.DialogManager;
import net.sourceforge.peers.sip.transport.SipRequest;
import net.sourceforge.peers.sip.transport.SipResponse;

public class SIPListenerHImpl implements SipListener {

	/** Peers home URL. */
	public static final String PEERS_URL = "http://peers.sourceforge.net/";
	
	/** Peers user manual URL. */
	public static final String PEERS_USER_MANUAL = "http://peers.sourceforge.net/user_manual";
	

	@Override
	public synchronized void incomingCall(SipRequest sipRequest, SipResponse provResponse) {
		
		SipHeaders sipHeaders = sipRequest.getSipHeaders();
		SipHeaderFieldName sipHeaderFieldName = new SipHeaderFieldName("From");
		SipHeaderFieldValue h = sipHeaders.get(sipHeaderFieldName);
		String fromValue = h.getValue();
		
		// The full id finds the peers dialog below, while the trimmed id is the key used by the
		// call managers and by the other callbacks here.
		String fullCallId = Utils.getMessageCallId(sipRequest);
		String callId = HCallUtil.trimRandomCallId(fullCallId);
		
		HCallee call = new HCallee();
		call.callId = callId;
		call.createTime = System.currentTimeMillis();
		// The call is registered before the pickup wait, so it is already visible in the manager
		// while still unanswered.
		CalleeManager.getInstance().addCall(callId, call);
		
		
		System.out.println("incoming call: from"+ fromValue +" callId="+callId);
		
		// The sleep runs while this synchronized method holds the listener lock, which delays the
		// other synchronized callbacks for pickupDelay milliseconds.
		if(HSIPPhoneConfig.pickupDelay>0 ){
			try {
				Thread.sleep(HSIPPhoneConfig.pickupDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		System.out.println("接听");
		call.ackTime = System.currentTimeMillis();
		
		DialogManager dialogManager = CalleeManager.getInstance().getUserAgent().getDialogManager();
		Dialog dialog = dialogManager.getDialog(fullCallId);
		CalleeManager.getInstance().getUserAgent().acceptCall(sipRequest, dialog);
		// peers 0.5.4 takes the ACK in its media layer without telling the listener, so the
		// callee's connect is taken once the 200 OK is sent.
		CalleeManager.handleAck(null, 0, null, callId);
	}
	
	

	@Override
	public void registering(SipRequest sipRequest) {
		System.out.println("registering");
		
	}

	@Override
	public synchronized void registerFailed(SipResponse sipResponse) {
		System.out.println("registerFailed");
		
	}

	@Override
	public synchronized void registerSuccessful(SipResponse sipResponse) {
		// A registration success that arrives after the callee manager is closed shuts down the
		// user agent and exits the process.
		if (CalleeManager.getInstance().isCloesd()) {
			CalleeManager.getInstance().getUserAgent().close();
			System.exit(0);
			return;
		}
		
		System.out.println("registerSuccessful");
		
	}

	@Override
	public synchronized void remoteHangup(SipRequest sipRequest) {
		System.out.println("remoteHangup, 要统计数据");

		String callId = HCallUtil.trimRandomCallId(Utils.getMessageCallId(sipRequest));
		HCallee call = CalleeManager.getInstance().getCall(callId);
		
		if(call!=null){
			call.endTime = System.currentTimeMillis();
		}
		
		// The same id is looked up as callee and as caller; either record may be absent, and each
		// one present is updated.
		HCaller caller = CallerManager.getInstance().getCall(callId);
		if(caller!=null){
			caller.endTime = System.currentTimeMillis();
			if(caller.sender!=null){
				caller.sender.stopSending();
			}
		}
		
	}

	@Override
	public synchronized void ringing(SipResponse sipResponse) {
		System.out.println("liqiang ringing");
		String callId = HCallUtil.trimRandomCallId(Utils.getMessageCallId(sipResponse));
		HCaller caller = CallerManager.getInstance().getCall(callId);
		
		caller.ringTime = System.currentTimeMillis();
		caller.status = HCaller.RING;
	}

	@Override
	public synchronized void calleePickup(SipResponse sipResponse) {
		// The 200 OK of our INVITE: the caller's media starts here (peers 0.5.4 gives its media
		// layer no call id).
		String callId = HCallUtil.trimRandomCallId(Utils.getMessageCallId(sipResponse));
		HCaller caller = CallerManager.getInstance().getCall(callId);
		Codec codec = new Codec();
		codec.setName("PCMU");
		// Passes the PCMU codec and the callee address stored on the caller; a response for an
		// unknown call id is ignored.
		if (caller != null) CallerManager.successResponseReceived(null, caller.calleeIp, caller.calleePort, codec, callId);
	}

	@Override
	public void dtmfEvent(RFC4733.DTMFEvent dtmfEvent, int duration) {
	}

	@Override
	public synchronized void error(SipResponse sipResponse) {
		System.out.println("error: "+sipResponse.toString());
		
	}

}

package com.pt.sipphone.util;

import com.pt.sipphone.CalleeManager;

import net.sourceforge.peers.sip.Utils;

/**
 * Call ids of the test calls. The full id sent in the INVITE is "<random>#<callerIp>@<calleeIp>@<seq>";
 * both phones key the call by the trimmed "<callerIp>@<calleeIp>@<seq>", and the seq (0..127) is
 * what the first RTP payload byte carries.
 */
public class HCallUtil {
	private static int seq = 0;

	/** Full id of a new call from this phone's SIP address to calleeIp. */
	public static String generateHCallID(String calleeIp) {
		String callerIp = CalleeManager.getInstance().getUserAgent().getConfig().getLocalInetAddress()
				.getHostAddress();
		return Utils.randomString(8) + "#" + generateHCallID(callerIp, calleeIp, nextSeq());
	}

	/** Trimmed id, e.g. ("10.0.0.1", "10.0.0.2", 5) gives "10.0.0.1@10.0.0.2@5". */
	public static String generateHCallID(String callerIp, String calleeIp, byte seq) {
		return callerIp + "@" + calleeIp + "@" + seq;
	}

	/** Drops the random part; an id without one is returned as it is. */
	public static String trimRandomCallId(String callId) {
		return callId.substring(callId.indexOf('#') + 1);
	}

	private static synchronized byte nextSeq() {
		seq = (seq + 1) % 128;
		return (byte) seq;
	}
}

/*
 * Keeps primary and backup URLs for four endpoints (reg, ask, send, status) and builds one
 * PeerTransporter per endpoint from whichever set is active. The constructor stores the URLs and
 * connects at once with the primary set. Callers report each outcome through networkOk or
 * networkError. After fifteen errors with no networkOk in between, reconnect switches to the other
 * set and rebuilds all four transporters. The getters return the transporters made by the last
 * successful connect.
 */
package com.pt.client;

import com.hongganju.communication.peer.PeerTransporter;

import java.net.URL;

public class ServerConnection {
	
	private String regUrl,bakRegUrl;
	private String askUrl,bakAskUrl;
	private String sendUrl,bakSendUrl;
	private String statusUrl,bakStatusUrl;
	
	private PeerTransporter regTrans ;
	private PeerTransporter askTrans ;
	private PeerTransporter sendTrans ;
	private PeerTransporter statusTrans;
	
	private boolean usingBakUrl;
	private int errorCount = 0;
	public ServerConnection(String regUrl,String bakRegUrl,
							String askUrl,String bakAskUrl,
							String sendUrl,String bakSendUrl,
							String statusUrl,String bakStatusUrl
			) throws Exception{
		this.regUrl = regUrl;
		this.bakRegUrl = bakRegUrl;
		this.askUrl = askUrl;
		this.bakAskUrl = bakAskUrl;
		this.sendUrl = sendUrl;
		this.bakSendUrl = bakSendUrl;
		this.statusUrl = statusUrl;
		this.bakStatusUrl = bakStatusUrl;
		this.usingBakUrl = false;
		_connect();
	}
	

	public PeerTransporter getRegTrans(){return this.regTrans;}
	public PeerTransporter getAskTrans(){return this.askTrans;}
	public PeerTransporter getSendTrans(){return this.sendTrans;}
	public PeerTransporter getStatusTrans(){return this.statusTrans;}
	public synchronized void networkOk(){
		this.errorCount = 0;
	}
	public synchronized void networkError() throws Exception{
		errorCount ++;
		// The test is greater than 14, so the fifteenth error since the last networkOk or
		// reconnect triggers the switch; one networkOk anywhere in between starts the count again
		// from zero.
		if(errorCount > 14){
			reconnect();
		}
	}
	public synchronized void reconnect() throws Exception{
		// Toggling, not setting, makes repeated reconnects alternate primary, backup, primary. If
		// _connect throws, the flag stays flipped and errorCount stays above 14, so the next
		// networkError calls reconnect again and flips back.
		usingBakUrl = !usingBakUrl;
		_connect();
		errorCount = 0;
	}
	private void _connect() throws Exception{
		URL r;
		URL a;
		URL s;
		URL st;
		// All four URLs are parsed before any transporter field is assigned. A malformed URL
		// therefore throws MalformedURLException and leaves the previous four transporters in
		// place.
		if(!usingBakUrl){
			r = new URL(this.regUrl);			
			a = new URL(this.askUrl);
			s = new URL(this.sendUrl);
			st = new URL(this.statusUrl);
		}else{
			r = new URL(this.bakRegUrl);			
			a = new URL(this.bakAskUrl);
			s = new URL(this.bakSendUrl);
			st = new URL(this.bakStatusUrl);
		}
		// URL.getPort returns -1 when the URL names no explicit port, and that value is passed on
		// as is together with the full URL text.
		regTrans = new PeerTransporter(r.getHost(), r.getPort(), r.toString());
		askTrans = new PeerTransporter(a.getHost(), a.getPort(), a.toString());
		sendTrans = new PeerTransporter(s.getHost(), s.getPort(), s.toString());
		statusTrans = new PeerTransporter(st.getHost(),st.getPort(),st.toString());
	}
}

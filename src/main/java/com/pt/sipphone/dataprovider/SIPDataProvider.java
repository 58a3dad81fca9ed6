/*
 * Answers a data query by key with the matching callee call as JSON, or null when the key is
 * unknown.
 */
package com.pt.sipphone.dataprovider;

import com.pt.nt.common.socket.DataProvider;
import com.pt.sipphone.CalleeManager;
import com.pt.sipphone.HCallee;

import net.sf.json.JSONObject;

public class SIPDataProvider implements DataProvider {

	
	
	@Override
	public String retreive(String key, String ip, int port) {
		
		HCallee call = CalleeManager.getInstance().getCall(key);
		if(call==null){
			return null;
		}
		
		JSONObject json = JSONObject.fromObject(call);
		// finished calls are dropped once reported
		if(call.endTime>0){
			CalleeManager.getInstance().removeCall(key);
		}
		return json.toString();
		
	}

}

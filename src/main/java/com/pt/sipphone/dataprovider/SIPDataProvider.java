package com.pt.sipphone.dataprovider;

import com.pt.nt.common.socket.DataProvider;
import com.pt.sipphone.CalleeManager;
import com.pt.sipphone.HCallee;

import net.sf.json.JSONObject;

public class SIPDataProvider implements DataProvider {

	
	
	@Override
	public String retreive(String key, String serverIP, int serverPort) {
		
		String key2 = key;
		HCallee call = CalleeManager.getInstance().getCall(key2);
		if(call==null){
			return null;
		}
		
		// Serialized before removal so the final report of a finished call is still returned.
		JSONObject json = JSONObject.fromObject(call);
		// finished calls are dropped once reported
		if(call.endTime>0){
			CalleeManager.getInstance().removeCall(key2);
		}
		return json.toString();
		
	}

}

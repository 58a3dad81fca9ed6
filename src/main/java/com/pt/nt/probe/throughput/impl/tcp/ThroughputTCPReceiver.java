/*
 * Answers JSON commands that arrive through the socket DataProvider interface, keyed by the
 * caller's ip and a test id. A "get" command returns a stored throughput result as text, looking
 * first in PPPackageManager and then in SimpleTestManager. A "remove" command drops the entry from
 * both managers. A bad request, a missing or unknown cmd, or no stored result gives null.
 */
package com.pt.nt.probe.throughput.impl.tcp;

import com.pt.nt.common.socket.DataProvider;
import com.pt.nt.probe.throughput.impl.pp.PPPackageManager;
import com.pt.nt.probe.throughput.impl.simple.SimpleTestManager;

import net.sf.json.JSONObject;

public class ThroughputTCPReceiver implements DataProvider {

	public ThroughputTCPReceiver() {
	}

	@Override
	public String retreive(String request, String ip, int port) {
		// {"id":12,"cmd":"get"}
		
		JSONObject j = JSONObject.fromObject(request);
		
		ThroughputCmd cmd;
		try {
			// If the JSON does not map onto ThroughputCmd, the stack trace is printed and the
			// request is answered with null.
			cmd = (ThroughputCmd) JSONObject.toBean(j, ThroughputCmd.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		if(cmd.getCmd() != null){
			if(cmd.getCmd().equals("get")){
				return processGet(ip, cmd.getId());
				
			}else if(cmd.getCmd().equals("remove")){
				return processRemove(ip, cmd.getId());
			}
		}
		
		return null;
	}
	private String processGet(String ip, Integer id){
		
		System.out.println("processGet");
		
		// When both managers hold a result for the same ip and id, the packet-pair one is
		// returned.
		Float f = PPPackageManager.getInstance().getTestResult(ip, id);
		if(f != null) {
			return f.toString();
		}
		
		f = SimpleTestManager.getInstance().getTestResult(ip, id);
		if(f != null) {
			return f.toString();
		}

		return null;
	}
	
	private String processRemove(String ip, Integer id){
		System.out.println("processRemove");
		PPPackageManager.getInstance().remove(ip, id);
		// Both managers are always asked to remove the entry, and the reply is null.
		SimpleTestManager.getInstance().remove(ip, id);
		return null;
	}
}

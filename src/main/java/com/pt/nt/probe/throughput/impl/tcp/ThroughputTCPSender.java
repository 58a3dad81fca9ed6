/*
 * Client side of the "get"/"remove" protocol. Each call builds a ThroughputCmd, turns it into JSON
 * and sends it with DCSocketClient.sendMessage to the given host, passing 8 as the first argument.
 */
package com.pt.nt.probe.throughput.impl.tcp;

import com.pt.nt.common.socket.DCSocketClient;

import net.sf.json.JSONObject;

public class ThroughputTCPSender {
	
	public static Float getSpeed(String ip, int id){
		
		ThroughputCmd cmd = new ThroughputCmd();
		cmd.setCmd("get");
		cmd.setId(id);
		
		JSONObject json = JSONObject.fromObject(cmd);
		String str = json.toString();
		
		String json_return = DCSocketClient.sendMessage(8, str, ip);
		if(json_return == null){
			return null;
		}
		
		Float f = null;
		try{
			// If the reply is not a number, the trace is printed and null is returned, the same as
			// when there is no reply.
			f = Float.parseFloat(json_return);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return f;
	}
	
	public static void clear(String ip, int id){
		ThroughputCmd cmd = new ThroughputCmd();
		cmd.setId(id);
		cmd.setCmd("remove");
		JSONObject json = JSONObject.fromObject(cmd);
		String str = json.toString();
		DCSocketClient.sendMessage(8, str, ip);
	}
	
	public static void main(String args[]){
		
		getSpeed("localhost", 2);
		clear("localhost", 2);
	}

}

/*
 * Keeps one SimpleTest per sender address and test id under the key "ip-id", creating it on the
 * first decoded packet and feeding it every later one. Reads, removals and arrivals all lock the
 * map itself. A thread started by startRun wakes every five minutes to drop tests with no packet
 * for more than 30 seconds; stopRun's interrupt cuts that sleep short so the loop can see running
 * as false and exit.
 */
package com.pt.nt.probe.throughput.impl.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimpleTestManager extends Thread {
	private HashMap<String, SimpleTest> map = new HashMap<String, SimpleTest>();
	
	private static SimpleTestManager _instance = null;

	public static SimpleTestManager getInstance() {
		if (_instance == null) {
			_instance = new SimpleTestManager();
		}
		return _instance;
	}

	// 服务运行状态
	private boolean running = false;

	/** 开始服务 */
	public void startRun() {
		running = true;
		start();
	}

	/** 结束服务 */
	public void stopRun() {
		running = false;
		interrupt();
	}
	
	/**
	 * @return 返回测试结果速度，单位KB/s
	 */
	public Float getTestResult(String ip, int id) {
		String key = getKey(ip, id);
		SimpleTest test;
		synchronized(map) {
			test = map.get(key);
		}
		if(test == null) {
			return null;
		}
		// Returns null when no test exists for that key, or until the test has collected its 10
		// seconds of packets.
		return test.getBandwith();
	}
	
	private String getKey(String ip, int id) {
		// Builds the same text as the packet-based key, so lookups by ip and id find entries
		// created by arrive.
		return new StringBuilder(String.valueOf(ip)).append("-").append(id).toString();
	}
	
	
	private String getKey(SimplePackage pack) {
		return new StringBuilder(String.valueOf(pack.getIP())).append("-").append(pack.getId()).toString();
	}
	
	public void arrive(SimplePackage pack) {
		if(pack == null) {
			return;
		}
		synchronized(map) {
			String key = getKey(pack);
			SimpleTest test = map.get(key);
			if(test == null) {
				test = new SimpleTest(pack.getId());
				test.setIP(pack.getIP());
				map.put(key, test);
			}
			test.arrive(pack);
		}
	}
	
	public void remove(String ip, int id) {
		String key = getKey(ip, id);
		synchronized(map) {
			map.remove(key);
		}
	}
	
	@Override
	public void run() {
		while (running) {
			List<String> list = new ArrayList<String>();
			synchronized (map) {
				Iterator iter = map.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					SimpleTest test = (SimpleTest) entry.getValue();
					// lastReceiveTime is nanoTime-based milliseconds, so the idle time is taken on that
					// clock too.
					if ((System.nanoTime() / 1000000 - test.getLastReceiveTime()) > 30*1000) {
						list.add(key);
					}
				}
				
				// 删除索引
				for (int i = 0; i < list.size(); i++) {
					map.remove(list.get(i));
				}
			}
			
			try {
				Thread.sleep(1000 * 60 * 5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

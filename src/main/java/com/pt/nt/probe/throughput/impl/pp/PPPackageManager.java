/*
 * Keeps one PPTest per sender address and test id under the key "ip-id", so every decoded
 * packet-pair datagram is routed to its test and its result can be read back by the same pair. A
 * background thread started by startRun sweeps the map every five minutes. Every access to the
 * map, from arrive, remove, getTestResult and the sweep, is synchronized on the map itself.
 */
package com.pt.nt.probe.throughput.impl.pp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PPPackageManager extends Thread {
	private HashMap<String, PPTest> map = new HashMap<String, PPTest>();
	
	private static PPPackageManager _instance = null;

	public static PPPackageManager getInstance() {
		if (_instance == null) {
			_instance = new PPPackageManager();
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
		// Lookup takes the map lock used by arrive and the sweep.
		String key = getKey(ip, id);
		PPTest test;
		synchronized(map) {
			test = map.get(key);
		}
		if(test == null) {
			return null;
		}
		// getBandwith runs outside the lock, on the PPTest reference taken inside it.
		return test.getBandwith();
	}
	
	private String getKey(String ip, int id) {
		// Both getKey forms build the same text, e.g. ip "host" with id 7 gives "host-7", so a
		// lookup by ip and id finds the entry that arrive created; a null ip becomes "null".
		return new StringBuilder(String.valueOf(ip)).append("-").append(id).toString();
	}
	
	
	private String getKey(PPPackage pack) {
		return new StringBuilder(String.valueOf(pack.getIP())).append("-").append(pack.getId()).toString();
	}
	
	public void arrive(PPPackage pack) {
		if(pack == null) {
			return;
		}
		synchronized(map) {
			String key = getKey(pack);
			PPTest test = map.get(key);
			if(test == null) {
				// The first packet of a new ip and id pair creates its test.
				test = new PPTest(pack.getId(), pack.getIP());
				map.put(key, test);
			}
			test.receivePack(pack);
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
					PPTest test = (PPTest) entry.getValue();
					// lastVisitTime is wall-clock milliseconds set by PPTest.receivePack. Tests
					// idle for more than 30 seconds are collected first and removed after the
					// scan, because removing entries while iterating the entry set would break the
					// iterator.
					if ((System.currentTimeMillis() - test.lastVisitTime) > 30*1000) {
						list.add(key);
					}
				}
				
				// 删除索引
				for (int i = 0; i < list.size(); i++) {
					map.remove(list.get(i));
				}
			}
			
			try {
				// stopRun's interrupt ends this sleep early; the exception is printed, then the
				// loop sees running as false and exits.
				Thread.sleep(1000 * 60 * 5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

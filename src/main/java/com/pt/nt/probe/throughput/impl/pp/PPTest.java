/*
 * Accumulates bandwidth estimates for one sender and test id. receivePack files each packet under
 * its test number in a 128-slot array of PP4Package, and when a slot has four arrivals that slot
 * calls back compute, which turns the dispersion of the two pairs into a KB/s sample. getBandwith
 * returns the mean of the accepted samples.
 */
package com.pt.nt.probe.throughput.impl.pp;

/**
 * 一次完整的测试
 */
public class PPTest {
	public PPTest(int id, String ip) {
		this.id = id;
		this.ip = ip;
	}
	
	private int id;
	private String ip;
	
	private PP4Package[] map = new PP4Package[128];
	
	public long lastVisitTime;
	
	private int receivedPackages = 0;
	private double allBandWith = 0;
	
	public void receivePack(PPPackage pack) {
		if(pack == null) {
			return;
		}
		
		// Set before the range check, so even a discarded packet keeps the test alive against the
		// manager's 30-second sweep.
		lastVisitTime = System.currentTimeMillis();
		int testNo = pack.getTestNo();
		if(testNo < 0 || testNo >= map.length) {
			return;
		}
		PP4Package pp4 = map[testNo];
		if(pp4 == null) {
			map[testNo] = new PP4Package(this);
			pp4 = map[testNo];
		}
		pp4.arrive(pack);
	}
	
	public void compute(PP4Package pp4Package, int testNo) {
		System.out.println("testNo:" + testNo + " 4个包收齐，开始计算");
		
		if(pp4Package == null) {
			return;
		}
		
		int firstPairDispersionTime = 0; // p1到p2的分散时间
		int secondPairDispersionTime = 0; // p3到p4的分散时间
		
		int firstPairSize = 0;
		int secondPairSize = 0;
		
		// 包大小未知，结果丢弃
		if(pp4Package.firstPairSize < 0 || pp4Package.secondPairSize < 0) {
			System.out.println("包大小未知，结果丢弃");
			return;
		} else {
			firstPairSize = pp4Package.firstPairSize;
			secondPairSize = pp4Package.secondPairSize;
		}
		
		// Arrival times must not decrease in sequence order; packets reordered in transit discard
		// the probe.
		if(pp4Package.p2_time < pp4Package.p1_time) {
			System.out.println("p2 < p1, 结果丢弃");
			return;
		}
		
		if(pp4Package.p3_time < pp4Package.p2_time) {
			System.out.println("p3 < p2, 结果丢弃");
			return;
		}
		
		if(pp4Package.p4_time < pp4Package.p3_time) {
			System.out.println("p4 < p3, 结果丢弃");
			return;
		}
		
		// Local arrival gap minus sender send gap, in microseconds, for the large pair; the second
		// line does the same for the small pair.
		firstPairDispersionTime = (int)(pp4Package.p2_time - pp4Package.p1_time) - (pp4Package.t2 - pp4Package.t1);
		secondPairDispersionTime = (int)(pp4Package.p4_time - pp4Package.p3_time) - (pp4Package.t4 - pp4Package.t3);
		
		int sizeDiff = firstPairSize - secondPairSize;
		int timeDiff = firstPairDispersionTime - secondPairDispersionTime;
		
		/*
		 * 计算速度 KB/S
		 * sizediff / timediff * 1000
		 * e.g. 40/1500us = 26.67KB/S
		 */
		if(sizeDiff > 0 && timeDiff > 0) {
			// Example: pairs of 1080 and 120 bytes give sizeDiff 960, and dispersions of 1500 us
			// and 300 us give timeDiff 1200; 960 / 1200 * 1000 = 800 bytes per ms, taken as 800
			// KB/s.
			double bandwith = (double)sizeDiff / (double)timeDiff * 1000;
			System.out.println("速度：" + bandwith + "KB/s" + ", size=" + sizeDiff + " time=" + timeDiff + "ms");
			// 小于1的结果视为不合理，丢掉
			if(bandwith < 1) {
				return;
			}
			allBandWith += bandwith;
			receivedPackages ++;
		} else {
			System.out.println("size=" + sizeDiff + " time=" + timeDiff + ", 结果丢弃");
			return;
		}
	}
	
	public float getBandwith() {
		System.out.println("收到有效包总数：" + receivedPackages);
		// The mean covers accepted samples only, so discarded probes do not lower it.
		return (float)allBandWith / receivedPackages;
	}
}

/*
 * Collects the four packets of one packet-pair probe, two large then two small, recording for each
 * the sender timestamp, the size plus 80 header bytes, and the local arrival time in microseconds.
 * Once four arrivals are counted it hands itself to the owning PPTest's compute.
 */
package com.pt.nt.probe.throughput.impl.pp;

public class PP4Package {
	public int id;
	public String source_ip;
	public int t1;
	public int t2;
	public int t3;
	public int t4;
	public int firstPairSize; // 申请的第一对包大小，单位字节
	public int secondPairSize; // 申请的第二对包大小，单位字节
	public long p1_time; // 第一个包到达的时间，单位微秒
	public long p2_time; // 第二个包到达的时间，单位微秒
	public long p3_time; // 第三个包到达的时间，单位微秒
	public long p4_time; // 第四个包到达的时间，单位微秒

	private int count = 0; // 已到达的包总数
	PPTest test = null;

	public PP4Package(PPTest test) {
		this.test = test;
	}

	/**
	 * 包到达
	 */
	public void arrive(PPPackage pack) {
		if (pack == null) {
			return;
		}
		int sequenceNo = pack.getSequenceNo();
		switch (sequenceNo) {
		case 1:
			t1 = pack.getTime();
			firstPairSize = pack.getSize() + 80; // 至少是80字节的IP包头信息
			p1_time = System.nanoTime()/1000;
			count++;
			break;
		case 2:
			t2 = pack.getTime();
			firstPairSize = pack.getSize() + 80;
			p2_time = System.nanoTime()/1000;
			count++;
			break;
		case 3:
			t3 = pack.getTime();
			secondPairSize = pack.getSize() + 80;
			p3_time = System.nanoTime()/1000;
			count++;
			break;
		case 4:
			t4 = pack.getTime();
			secondPairSize = pack.getSize() + 80;
			p4_time = System.nanoTime()/1000;
			count++;
			break;
		// Sequence numbers outside 1..4 are ignored and are not counted.
		default:
			return;
		}
		
		// count tallies arrivals, not distinct sequence numbers, so a repeated number still
		// advances it; compute runs only when count is exactly 4, so later arrivals do not trigger
		// it again.
		if(count == 4 && test != null){
			test.compute(this, pack.getTestNo());
		}
	}
}

/*
 * Fixed settings for the throughput tests: the TCP and UDP test ports, the large and small packet
 * sizes, how many probes to send and how far apart, the starting multiplier and iteration values,
 * and the test time.
 */
package com.pt.nt.probe.throughput;

public class NTThroughputConfig {
	
	
	/**
	 * tcp 测试端口
	 */
	public static final int TCP_PORT = 8433;
	
	/**
	 * UDP 测试端口
	 */
	public static final int UDP_PORT = 8434;
	
	
	/**
	 * 大包的大小
	 */
	public static final int Large_Packet_Size = 1500;
	
	/**
	 * 小包的大小
	 */
	public static final int Small_Packet_Size = 40;
	
	/**
	 * 探测的次数
	 */
	public static final int Times_of_Probe = 100;
	
	/**
	 * 探测的时间间隔
	 */
	public static final int Probe_Interval = 20;
	
	
	
	/**
	 * 初始的倍数
	 */
	public static final double Start_Number = 1.5;
	/**
	 * 迭代的次数
	 */
	public static final double Iteration_Number = 1.5;
	
	
	/**
	 * 第二波小包的大小
	 */
	public static final int Second_Packet_Size = 1500;
	
	
	/**
	 * 测试的时间
	 */
	public static final int Test_Time = 10;
	
	
	public static final double Compare_Num = 0.9;
}

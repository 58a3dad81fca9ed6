/*
 * Measures the receive rate for one simple test. arrive counts packets on a nanoTime-based
 * millisecond clock until the span from the first to the latest packet exceeds 10 seconds, then
 * freezes, and getBandwith divides the bytes received by that span.
 */
package com.pt.nt.probe.throughput.impl.simple;

public class SimpleTest {
	
	// 状态为1时表示采集完成，0表示采集中
	private int status = 0;
	
	private long lastReceiveTime = 0;
	
	private int id;
	private String ip;
	
	public void setIP(String ip){
		this.ip = ip;
	}
	
	public String getIP(){
		return ip;
	}
	
	private long firstPackageTime = 0;
	private int packageSize;
	private int packCount = 0;
	
	public long getLastReceiveTime() {
		return lastReceiveTime;
	}
	
	public SimpleTest(int id) {
		this.id = id;
	}
	
	public void arrive(SimplePackage pack) {
		// 只在采集中时进行数据收集
		if(status == 0) {
			long time = System.nanoTime() / 1000000;
			// A firstPackageTime of 0 marks that no packet has arrived yet; the first packet's
			// length is used as the size of every packet.
			if(firstPackageTime == 0) {
				firstPackageTime = time;
				packageSize = pack.getLen();
			}
			lastReceiveTime = time;
			packCount ++;
			
			// 采集10秒钟的数据
			if((lastReceiveTime - firstPackageTime) > 10000) {
				status = 1;
			}
		}
	}
	
	/**
	 * 以KB/S为单位的获取带宽
	 */
	public Float getBandwith() {
		if(status == 0) {
			return null;
		}
		
		if((lastReceiveTime - firstPackageTime) <= 0){
			return null;
		} else {
			/*
			 * 以毫秒为单位的时间，字节的数据包
			 * 所以得到的是字节/毫秒，KB/S = 字节/毫秒，要比较接近
			 */
			int size = packageSize + 80;
			// Example: 944-byte packets count as 1024 bytes, so 10000 packets over 10001 ms give
			// about 1023.9 bytes per ms.
			return (float) size * packCount / (lastReceiveTime - firstPackageTime);
		}
	}
}

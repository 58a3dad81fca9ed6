/*
 * Receives per-connection proxy events keyed by connection id and request URL; the time methods
 * get nanosecond durations, while start and receiveServerHead get the client request header and
 * the server response header.
 */
package com.pt.client.proxy;

public interface IProxyListener {
	public void start(int id,String url,String head);
	public void dnsTimeUsed(int id,String url,long nanoSecond);	//DNS解析耗费的时间
	public void connectTimeUsed(int id,String url,long nanoSecond);	//连接耗费时间
	public void sendHeadTimeUsed(int id,String url,long nanoSecond);	//发送头耗费时间
	public void sslShakeTimeUsed(int id,String url,long nanoSecond);	//SSLShake耗费的时间
	public void firstByteTimeUsed(int id,String url,long nanoSecond);	//firstbyte耗费的时间
	public void closedConnectionTimeUsed(int id,String url,long nanoSecond);//session close的时间
	public void totalTimeUsed(int id,String url,long nanoSecond);	//全部处理耗费的时间
	public void receiveServerHead(int id,String url,String head);
}

/*
 * Relays one client connection to the server named in its Host header and reports timings to
 * IProxyListener. A reader on the client socket calls back with each request head. The first head
 * opens the server socket and starts a second reader, whose head and body callbacks are written
 * straight back to the client. Every head is then rewritten and sent to the server, and request
 * body bytes follow it. run only polls needStop every 30 ms; a callback error or either reader
 * closing sets it, after which run stops the readers and closes both sockets.
 */
package com.pt.client.proxy;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lotusroots.algorithms.common.Pair;

public class ProxyThread implements Runnable {
	int id;
	Socket client;
	Socket server;
	HttpStreamIn clientIn;
	HttpStreamIn serverIn;
	IProxyListener listener;
	Thread thread;
	/**
	 * volatile because the reader threads set it while run polls it.
	 */
	volatile boolean needStop;
	int timeout=30*1000;	//默认连接超时时间为30秒
	String clientUrl;
	public ProxyThread(int id,Socket client,IProxyListener listener) {
		this.id = id;
		this.client = client;
		this.listener = listener;
		this.thread = new Thread(this);
	}
	public void start() {
		this.thread.start();
	}
	@Override
	public void run() {
		try {
			while(this.needStop==false) {
				if(clientIn==null) {
					clientIn = new HttpStreamIn(client.getInputStream(),new IHttpStreamInListener() {
						@Override
						public void receiveHead(String head,Object userObj) {
							try {
								clientUrl = getUrl(head);									
								if(listener!=null) listener.start(id,clientUrl,head);
								Pair<String,Integer> ipport = getServerIpPort(head);
								if(server==null) {
									server = new Socket();
									// DNS, connect, first-byte and total times are all measured
									// from this moment, so connectTimeUsed includes the DNS time.
									long beforeConnect = System.nanoTime();
									InetSocketAddress remoteAddress=null;
									// Building the address resolves the host name, which is what
									// dnsTimeUsed measures.
									remoteAddress = new InetSocketAddress(ipport.getKey(),ipport.getValue());
									if(listener!=null) listener.dnsTimeUsed(id, clientUrl, System.nanoTime()-beforeConnect);
									server.connect(remoteAddress,timeout);	//连接远程服务器
									if(listener!=null) listener.connectTimeUsed(id, clientUrl, System.nanoTime()-beforeConnect);
									serverIn = new HttpStreamIn(server.getInputStream(),new IHttpStreamInListener() {

										@Override
										public void receiveHead(String head,Object userObj) {
											try {
												if(listener!=null) listener.receiveServerHead(id, clientUrl, head);
												client.getOutputStream().write(head.getBytes("ISO-8859-1"));
											}catch(Exception e) {
												needStop=true;
												e.printStackTrace();
											}
										}

										@Override
										public void receiveFirstByte(Object userObj) {
											if(listener!=null) listener.firstByteTimeUsed(id, clientUrl, System.nanoTime()-beforeConnect);//收到第一个字节的耗时		
										}
										@Override
										public void receiveBody(byte[] buffer,int start,int count,Object userObj) {
											try {
												if(count>0) client.getOutputStream().write(buffer,start,count);
												// A zero count is HttpStreamIn's end-of-message
												// mark, so total time is reported at each message
												// end.
												if(count==0 &&listener!=null) 
													listener.totalTimeUsed(id, clientUrl, System.nanoTime()-beforeConnect);//总共耗费的时间
											}catch(Exception e) {
												needStop=true;
												e.printStackTrace();
											}
										}

										@Override
										public void closed(Object userObj) {
											needStop=true;
										}									
									},null);
									serverIn.start();					
								}
								byte[] data = filterHttpHead(head).getBytes("ISO-8859-1");
								long beforeSentReq = System.nanoTime();
								server.getOutputStream().write(data);
								server.getOutputStream().flush();
								if(listener!=null) listener.sendHeadTimeUsed(id, clientUrl, System.nanoTime()-beforeSentReq);
							}catch(Exception e) {
								needStop=true;
								e.printStackTrace();
							}							
						}
						@Override
						public void receiveFirstByte(Object userObj) {
						}
						@Override
						public void receiveBody(byte[] buffer,int start,int count,Object userObj) {
							try {
								if(count>0) server.getOutputStream().write(buffer,start,count);
							}catch(Exception e) {
								needStop=true;
								e.printStackTrace();
							}
						}
						@Override
						public void closed(Object userObj) {
							needStop=true;
						}									
					},null);
					clientIn.start();
				}
				Thread.sleep(30);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		if(clientIn!=null) clientIn.stop();
		if(serverIn!=null) {
			long beforeClose = System.nanoTime();
			serverIn.stop();
			if(listener!=null) 
				listener.closedConnectionTimeUsed(id, clientUrl, System.nanoTime()-beforeClose);
		}
		try {
			if(client!=null) client.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
		try {
			if(server!=null) server.close();
		}catch(Exception e) {
			e.printStackTrace();
		}		
	}
	public void stop() {
		needStop=true;
	}
	private String filterHttpHead(String head) {
		head = head.replaceFirst("Proxy-", "");		//去掉Proxy-前缀
		head = head.replaceFirst("http://[^/]+", "");	//去掉绝对路径
		head = head.replaceFirst("Connection\\s*:[^\r]+\r\n", "");	//去掉Connection
		head = head.substring(0,head.length()-2)+"Connection: close\r\n\r\n";	//加入Connection:close
		return head;
	}
	private String getUrl(String head) {
		Matcher m = patternOfUrl.matcher(head);
		if(m.find()) return m.group();
		return null;
	}
	/**
	 * Takes host and port from the Host header. A colon counts as a port separator only after any
	 * ']', so "a.com:8080" gives a.com and 8080, while "[::1]" keeps the whole text and gets port
	 * 80.
	 */
	private Pair<String,Integer> getServerIpPort(String head) {
		Pair<String,Integer> ret= new Pair<String,Integer>();
		Matcher m = patternOfIp.matcher(head);
		if(m.find()) {
			String host = m.group(1).trim();
			int p = host.lastIndexOf(':');
			ret.setKey(p > host.lastIndexOf(']') ? host.substring(0, p) : host);
			ret.setValue(p > host.lastIndexOf(']') ? Integer.valueOf(host.substring(p + 1)) : 80);
		}
		return ret;		
	}
	/**
	 * Removes the first Transfer-Encoding and Content-Length lines and inserts Content-Length: 0
	 * before the blank line.
	 */
	private String generateNoDataHead(String head) {
		head = head.replaceFirst("Transfer-Encoding\\s*:[^\r]+\r\n", "");
		head = head.replaceFirst("Content-Length\\s*:[^\r]+\r\n", "");
		head = head.replaceFirst("\r\n\r\n", "\r\nContent-Length: 0\r\n\r\n");
		return head;
	}
	
	
	static Pattern patternOfUrl = Pattern.compile("http://[^ ]+");
	static Pattern patternOfIp = Pattern.compile("Host\\s*:([^\r]+)",Pattern.CASE_INSENSITIVE);
	static Pattern patternOfKeepConnection = Pattern.compile("Connection\\s*:\\s*keep-alive\\s*\r\n",Pattern.CASE_INSENSITIVE);

}

/*
 * Accepts client connections on a local port and hands each to its own ProxyThread, with a rising
 * id and the shared IProxyListener. Listen binds the socket and creates the accept thread, so it
 * must be called before start. stop sets a flag and closes the socket, so the blocked accept
 * throws and the loop can see the flag.
 */
package com.pt.client.proxy;

import java.net.ServerSocket;
import java.net.Socket;

public class ProxyServer implements Runnable {
	ServerSocket server;
	IProxyListener listener;
	Thread thread;
	boolean needStop;
	/**
	 * Tries startPort through startPort+19 and keeps the first that binds; returns that port, or
	 * -1 when none of them does.
	 */
	public int Listen(int startPort,IProxyListener listener) {
		int ret=-1;
		for(int i=0;i<20;i++) {
			try {
				this.server = new ServerSocket(startPort+i);
				ret = startPort+i;
			} catch (Exception e) {
				continue;			
			}
			break;
		}
		this.listener = listener;
		this.thread = new Thread(this);
		return ret;
	}
	public void setListener(IProxyListener listener) {
		this.listener = listener;
	}
	public void start() {
		this.thread.start();
	}
	public void stop() {
		this.needStop=true;
		try {
			if(this.server!=null) this.server.close();
			this.thread.interrupt();
		}catch(Exception e) {			
		}
	}
	@Override
	public void run() {
		int id=0;
		while(this.needStop==false) {
			Socket client;
			try {
				// Exceptions from accept are swallowed so the loop keeps running until needStop is
				// set.
				client = this.server.accept();
				ProxyThread p = new ProxyThread(id++,client,listener); 
				p.start();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Demonstration entry point that listens from port 48001 upward and prints every listener
	 * event.
	 */
	public static void main(String[] args) throws Exception {
		ProxyServer server = new ProxyServer();
		server.Listen(48001, new IProxyListener() {
			@Override
			public void totalTimeUsed(int id,String url,long nanoSecond) {
				System.out.println("totalTimeUsed("+ id+","+url+","+nanoSecond);
			}

			@Override
			public void start(int id,String url,String head) {
				System.out.println("start("+ id+","+url+","+head);		
			}

			@Override
			public void sslShakeTimeUsed(int id,String url,long nanoSecond) {
				System.out.println("sslShakeTimeUsed("+ id+","+url+","+nanoSecond);
			}

			@Override
			public void sendHeadTimeUsed(int id,String url,long nanoSecond) {
				System.out.println("sendHeadTimeUsed("+ id+","+url+","+nanoSecond);
			}

			@Override
			public void firstByteTimeUsed(int id,String url,long nanoSecond) {
				System.out.println("firstByteTimeUsed("+ id+","+url+","+nanoSecond);		
			}

			@Override
			public void connectTimeUsed(int id,String url,long nanoSecond) {
				System.out.println("connectTimeUsed("+ id+","+url+","+nanoSecond);		
			}

			@Override
			public void receiveServerHead(int id,String url,String head) {
				System.out.println("receiveServerHead("+ id+","+url+","+head);					
			}

			@Override
			public void dnsTimeUsed(int id,String url,long nanoSecond) {
				System.out.println("dnsTimeUsed("+ id+","+url+","+nanoSecond);							
			}

			@Override
			public void closedConnectionTimeUsed(int id,String url,long nanoSecond) {
				System.out.println("closedConnectionTimeUsed("+ id+","+url+","+nanoSecond);											
			}			
		});
		server.start();
	}
}

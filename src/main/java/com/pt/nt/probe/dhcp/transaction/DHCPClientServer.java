/*
 * Owns the single UDP socket on port 68 through which DHCP transactions broadcast to servers on
 * port 67 and hear their replies. Sending lazily opens the socket through restartServer, which
 * also starts one listener thread. That thread keeps receiving while TransactionManager holds any
 * transaction and hands each parsed DHCPMessage, with the sender's address, to
 * TransactionManager.processTransaction. When the map empties, it closes the socket and stops the
 * shared timer. Socket and listener are static, so all transactions share them.
 */
package com.pt.nt.probe.dhcp.transaction;

import com.pt.nt.probe.dhcp.impl.DHCPMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 负责UDP广播以及DHCP回应的站点测试的线程
 */
public class DHCPClientServer extends Thread {

	//设置超时时间
	private static int recvTimeout = 1000;
	
	/**
	 * Upper bound in bytes both for outgoing payloads and for the receive buffer; larger payloads
	 * are dropped without any error.
	 */
	public static final int MAX_BUFFER_SIZE=1024;
	
	//监听端口
	private static int listenPort=68;
	
	//服务器端使用的端口
	private static int serverPort=67;
	
	//本地的UDP端口
	private static DatagramSocket socket=null;
	
	private static DHCPClientServer listenThread=null;
	
	/**
	 * 关闭socket
	 */
	public static void closeServer(){
		if(socket!=null){
			System.out.println("收UDP线程关闭!");
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing the field is what makes the next sendPacket reopen the socket and start a
			// fresh listener.
			socket=null;
		}
	}
	
	//重新开启server
	public static void restartServer(){
		closeServer();
		try {
			socket = new DatagramSocket(listenPort);
			// The 1000 ms receive timeout wakes the listener at least once a second to recheck
			// whether any transaction remains.
			socket.setSoTimeout(recvTimeout);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// without a socket nothing is sent or heard, and the transaction's timer ends the test
		if(socket==null) return;
		listenThread = new DHCPClientServer();
		listenThread.start();
		try {
			// Gives the new listener 100 ms to reach receive before the caller goes on to send.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}	
	
	//发送数据包
	public static void broadcastPacket(byte[] payload)
	{
		//数据包过大
		if(payload.length>MAX_BUFFER_SIZE)
		{
			return;
		}

		String broadcastIP="255.255.255.255";
		
		sendPacket(payload, broadcastIP);
	}
	
	//发送数据包到固定IP
	public static void sendPacket(byte[] payload, String serverIP)
	{
		if(socket==null) restartServer();
		if(socket==null) return;
		
		//数据包过大
		if(payload.length>MAX_BUFFER_SIZE)
		{
			return;
		}
		try
		{
			DatagramPacket p = new DatagramPacket(payload, payload.length,InetAddress.getByName(serverIP),serverPort);
			
			System.out.println("Sending data: to "+p.getAddress().toString());
			socket.send(p);
		}
		catch(UnknownHostException e){
			e.printStackTrace();
		}
		catch(SocketException e){
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void run()
	{
		//服务器不断地监听返回数据的UDP包,如果所有的事务都结束了,那么就退出
		while(TransactionManager.getSize()>0)
		{
			//将数据包参数化
			byte[] payload = new byte[MAX_BUFFER_SIZE];
			int length=MAX_BUFFER_SIZE;
			DatagramPacket p= new DatagramPacket(payload, length);

			try
			{
				socket.receive(p);
			}
			catch(IOException e)
			{
				
			}
			
			// A receive that timed out leaves the packet with no source, so getPort returns -1 and
			// the packet is skipped.
			if(p.getPort()>0&&p.getLength()>0)
			{
				try
				{
					DHCPMessage recvMsg=new DHCPMessage(p.getData());
					System.out.println(recvMsg);
					TransactionManager.processTransaction(recvMsg, p.getAddress().getHostAddress());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		closeServer();
		DHCPSenderTimer.stopTimer();
	}
	
}

/*
 * Keeps the static registry of live DHCP transactions, keyed by the string form of their BitSet
 * id, and routes each received message to the transaction whose id matches its xid. Each map
 * access is locked on the map itself, and the map's size is what keeps the listener thread
 * running.
 */
package com.pt.nt.probe.dhcp.transaction;

import com.pt.nt.probe.dhcp.impl.DHCPMessage;

import java.util.BitSet;
import java.util.HashMap;

/**
 * 描述：用于管理DHCP的测试流程
 *
 */
public class TransactionManager
{

	//事务ID-事务的Map，
	private static HashMap<String, DHCPTransaction> map = new HashMap<String, DHCPTransaction>();

	
	//增加一个transaction
	public static void addTransaction(BitSet transactionId, DHCPTransaction tran)
	{				
		if(transactionId==null)
		{
			return;
		}
		synchronized (map)
		{
			// BitSet.toString lists the set bit indexes, such as {0, 3}, so equal ids give equal
			// keys.
			map.put(transactionId.toString(), tran);
		}		
	}
	
	//移除一个transaction
	public static void removeTransaction(BitSet transactionId)
	{				
		if(transactionId==null)
		{
			return;
		}
		synchronized (map)
		{
			map.remove(transactionId.toString());
		}		
	}
	
	public static int getSize(){
		return map.size();
	}
		
	/**
	 * 按事务ID将收到的消息交给对应的事务处理
	 * @param msg
	 */
	public static void processTransaction(DHCPMessage msg,String senderIP)
	{
		if(msg==null)
		{
			return ;
		}
		
		BitSet xid=msg.getXid();
		if(xid==null)
		{
			return ;
		}
		
		DHCPTransaction tran;
		synchronized (map)
		{
			tran=map.get(xid.toString());
		}
		if(tran!=null)
		{	
			tran.senderIP=senderIP;
			tran.processReceiveMsg(msg);
		}
		
	}

}

/*
 * Fires when a transaction gets no reply in time. It drops the transaction from the manager and
 * wakes any thread waiting on its synObj, leaving success false.
 */
package com.pt.nt.probe.dhcp.transaction;

import java.util.TimerTask;

/**
 * DHCP事务的超时任务
 */
public class TransanctionTimerTask extends TimerTask
{
	public DHCPTransaction tran;

	public TransanctionTimerTask(){
		tran=null;
	}
	
	@Override
	public void run()
	{
		if(tran!=null)
		{
			System.out.println("定时器任务"+this+"超时，DHCP任务："+tran.getTransactionId()+"超时返回");
			TransactionManager.removeTransaction(tran.getTransactionId());
			//测试结束。
			if(tran.synObj!=null){
				synchronized(tran.synObj){
					tran.synObj.notify();
				}
			}
		}
	}

}

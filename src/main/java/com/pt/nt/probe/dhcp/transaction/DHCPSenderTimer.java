/*
 * Keeps one lazily created java.util.Timer shared by all DHCP transactions, and schedules each
 * timeout task to fire once, 5000 ms after it is queued. stopTimer cancels the timer and clears
 * the field, so the next getTimer call starts a new one.
 */
package com.pt.nt.probe.dhcp.transaction;

import java.util.Timer;

/**
 * 描述：DHCP事务的超时定时器，所有事务共用一个Timer，超时时执行对应的定时器任务
 */
public class DHCPSenderTimer
{
		public static final int TIME_OUT=5000;
		
		private static Timer timer=null;
		
		public static synchronized Timer getTimer(){
			if (timer==null){
				System.out.println("启动DHCP定时器");
				timer= new Timer();
			}
			return timer;
		}
		
		public static synchronized void stopTimer(){
			System.out.println("关闭DHCP定时器");
			timer.cancel();
			timer=null;
		}

		public static void scheduleMessageTimer(TransanctionTimerTask task)
		{
			if(task==null){
				return;
			}
			Timer myTimer=getTimer();
			System.out.println("启动定时器任务"+task);
			myTimer.schedule(task, TIME_OUT);
		}
		
		public static void main(String[] args) throws InterruptedException
		{
			getTimer();
		}
}

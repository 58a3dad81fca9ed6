/*
 * Runs one DHCP exchange for a single transaction id. startTransaction registers the transaction
 * with TransactionManager and broadcasts a DISCOVER; the listener thread then routes replies to
 * processReceiveMsg. On an OFFER it records the offered address and options and broadcasts a
 * REQUEST; on the following ACK it marks success. Every broadcast arms a fresh 5-second
 * TransanctionTimerTask, and any received message cancels it. Whether it ends by ACK or by
 * timeout, the transaction leaves the manager's map and synObj, if set, is notified so a waiting
 * thread can read the public result fields.
 */
package com.pt.nt.probe.dhcp.transaction;

import com.pt.nt.probe.dhcp.NTDHCPProbe;
import com.pt.nt.probe.dhcp.impl.DHCPMessage;
import com.pt.nt.probe.dhcp.impl.DHCPUtility;

import java.util.BitSet;

/**
 * 描述：DHCP的事务实例，与一个Transaction对应
 *
 */
public class DHCPTransaction {

	public String senderIP;
	
	DHCPMessage currentMsg=null;
	
	TransanctionTimerTask overTime;
	
	public NTDHCPProbe synObj;
	
	// 报文的事务id
	private BitSet transactionId;
	
	//任务总开始的时间
	public long startTime=-1;
	//回应包发出时间
	public long offerTime=-1;
	//任务结束的时间
	public long ackTime=-1;
	
	public boolean success=false;
	
	//IP地址信息
	public String assignIP;	
	public String DHCPServerIP;
	public String DNSServerIP;
	public String gatewayIP;
	public String subnetMask;

	// 该事务的状态
	private static final int OFFER = 2;// 等待OFFER
	/**
	 * status starts at OFFER and becomes ACK only after the REQUEST is sent, so an ACK arriving
	 * before any OFFER is ignored.
	 */
	private static final int ACK = 4;// 等待ACK
	
	// 事务当前等待的报文类型
	private int status = OFFER;
	
	public DHCPTransaction() {
		transactionId = TransactionIdGenerator.getTransactionId();	
	}
	
	public void startTransaction(){
		
		DHCPMessage discover=new DHCPMessage();
		discover.discoverCurrentMsg(DHCPUtility.getMacAddress());
		discover.setXid(transactionId);
		startTime=System.currentTimeMillis();
		// Registering before the broadcast matters, because the broadcast may start the listener
		// thread, which exits at once if the map is empty.
		TransactionManager.addTransaction(transactionId, this);
		transactionBroadcast(discover.externalize());
	}
	
	/**
	 * 停止transaction，并将流从map中移除
	 */
	public void stopTransaction(){
		TransactionManager.removeTransaction(transactionId);
		stopTimeout();
	}
	
	/**
	 * 停止TimeOut定时器任务
	 */
	private void stopTimeout(){
		if(overTime!=null){
			System.out.println("停止定时器任务："+overTime);
			overTime.cancel();
			overTime=null;
		}
	}
	
	/**
	 * 响应server端返回的OFFER或ACK
	 * @param msg
	 */
	public void processReceiveMsg(DHCPMessage msg)
	{
		this.currentMsg=msg;
		//接收到任意DHCP消息后都停止超时器
		stopTimeout();
		if(msg==null){
			return ;
		}
		//当前的打包为服务器的回应
		if(msg.getOp()==OFFER&&msg.getOptions()!=null)
		{
			// Option 53 holds the DHCP message type; a first byte of 5 means ACK, 2 means OFFER,
			// and any other type is ignored.
			byte[] optionData=msg.getOptions().getOptionData(53);
			if(optionData!=null&&optionData.length>0)
			{
				byte type=optionData[0];
				//如果是ACK则转入ACK处理过程
				if(type==5)
				{
					this.receiveAck();
				}
				else if(type==2)
				{
					this.receiveOffer();
				}
			}
		}
		// currentMsg is only meaningful during this call, where receiveOffer reads it.
		this.currentMsg=null;
	}
	
	/**
	 * 描述：对服务器的ACK进行处理
	 */
	private void receiveAck()
	{
		stopTimeout();
		if(status == ACK)
		{
			ackTime=System.currentTimeMillis();
			
			success=true;
			// senderIP was set by TransactionManager.processTransaction just before this message
			// was handed over.
			DHCPServerIP=senderIP;
			//记录结果
			TransactionManager.removeTransaction(transactionId);
			//通知等待的测试线程，测试结束。
			if(synObj!=null){
				synchronized(synObj){
					synObj.notify();
				}
			}
		}
		
	}
	
	/**
	 * 描述：广播一个DHCP报文并启动超时定时器
	 * @param bytes
	 */
	public void transactionBroadcast(byte[] bytes)
	{
		if(bytes!=null&&bytes.length<=DHCPClientServer.MAX_BUFFER_SIZE){
			stopTimeout();
			// The timeout is armed before sending, and only when the payload fits in 1024 bytes;
			// an oversized payload neither sends nor arms a timeout.
			overTime= new TransanctionTimerTask();
			overTime.tran=this;
			DHCPSenderTimer.scheduleMessageTimer(overTime);
			DHCPClientServer.broadcastPacket(bytes);
		}
	}

	public void clear()
	{
	}

	//对服务器的OFFER做出处理
	public void receiveOffer()
	{
		this.stopTimeout();
		//直接做DHCP处理
		if(status==OFFER)
		{
			offerTime=System.currentTimeMillis();
			//建立一条新消息，得到目标IP
			DHCPMessage request=new DHCPMessage();
			request.setXid(transactionId);
			request.requestMsg(DHCPUtility.getMacAddress(),currentMsg.getYIAddr());
			// yiaddr needs at least four bytes to form an IPv4 address; options 6, 1 and 3 below
			// are DNS server, subnet mask and router.
			if(currentMsg.getYIAddr()!=null&&currentMsg.getYIAddr().length>=4)
				this.assignIP=DHCPUtility.printIP(currentMsg.getYIAddr());
			
			byte[] dnsData=currentMsg.getOptions().getOptionData(6);
			byte[] subnetMaskData=currentMsg.getOptions().getOptionData(1);
			byte[] routerData=currentMsg.getOptions().getOptionData(3);
			if(dnsData!=null)
				this.DNSServerIP=DHCPUtility.printIP(dnsData);
			if(subnetMaskData!=null)
				this.subnetMask=DHCPUtility.printIP(subnetMaskData);
			if(routerData!=null)
				this.gatewayIP=DHCPUtility.printIP(routerData);
			
			//发数据告诉要申请这个IP
			transactionBroadcast(request.externalize());			
			status=ACK;

		}
		
	}
	
	
	/**
	 * 描述：返回事务对应Transaction的Id
	 * @return
	 */
	public BitSet getTransactionId()
	{
		return transactionId;
	}

	
	/**
	 * 测试客户端的工程
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Starts ten batches of ten transactions, 20 seconds apart, all sharing the one socket and
		// timer.
		for(int j=0;j<10;j++){
			for(int i=0;i<10;i++){
				DHCPTransaction dhcp= new DHCPTransaction();
				dhcp.startTransaction();
			}
			try {
				Thread.sleep(20000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
	}

}

/*
 * Measures one messaging-service session for a probe: a bare TCP connect to the web host, then
 * login, contact download and an optional message send through FetionHttp, timing each phase in
 * milliseconds. runTest drives test and turns its outcome into sccess, errMessage and totalTime,
 * which the caller reads from the public fields afterwards. A refused login or send returns early
 * with failure set, while any thrown exception is caught in runTest.
 */
package com.pt.nt.probe.fetion;

import com.hongganju.communication.data.reportData.nt.NTReportDataBase;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class FetionAgent {   
	
	public String sendInfo ="not send";
	private String sender;
	private String password;	
	public long connectTime=0;
	public long downloadFriendsTime=0;
	public long loginTime=0;
	public long sendMsgTime=0;
	public long totalTime=0;
	public int sccess ;
	private long startTime;
	public String errMessage=null;
	private FetionHttp fetion =new FetionHttp();
	public FetionAgent(String sender,String password)
	{
		this.sender=sender;
		this.password=password;		
	}
	
	public void runTest(String receiverPhone,String msg,Integer isSendMsg)
	{
		try {
			test(receiverPhone,msg,isSendMsg);
			// startTime is set inside test after the connect check, so totalTime excludes
			// connectTime. If the clock gives zero or less, the sum of the phase times is used
			// instead.
			totalTime=(System.currentTimeMillis()-startTime);
			if(totalTime<=0)
				totalTime=loginTime+downloadFriendsTime+sendMsgTime;
			// test() returns normally after a refused login or send, with errMessage set
			if(errMessage==null)
				sccess=NTReportDataBase.TEST_SUCCESS;
		} catch (Exception ex) {
			ex.printStackTrace();
			sccess = NTReportDataBase.TEST_FAIL;
			errMessage=ex.getMessage();
		}
		
	}
	
	private void test(String receiverPhone,String msg,Integer isSendMsg) throws SocketTimeoutException, ClientProtocolException, IOException 
	{
		long t1=0;
		long t2=0;
		boolean ret = false;
		connectTime=getConnectTime();
		startTime=System.currentTimeMillis();		
		t1=System.currentTimeMillis();
		ret = fetion.login(sender, password);				
		t2=System.currentTimeMillis();
		if(ret==false)
		{
			this.sccess=NTReportDataBase.TEST_FAIL;
			this.errMessage="username/password error";
			return;
		}
		this.loginTime=t2-t1;
		// Each phase time is clamped to at least 1 ms, so a zero means the phase was never
		// reached.
		if(loginTime<=0)
			loginTime=1;
		t1=System.currentTimeMillis();
		fetion.getOnlineFriends();
		fetion.initGroup();
		fetion.getAllContacts();
		t2=System.currentTimeMillis();
		downloadFriendsTime=t2-t1;
		if(downloadFriendsTime<=0)
			downloadFriendsTime=1;
		// The send phase runs only when isSendMsg is 1; null or any other value skips it.
		if(isSendMsg != null && isSendMsg.equals(1))
		{
			t1=System.currentTimeMillis();
			ret=fetion.sendMsgByMobileNo(receiverPhone, msg);
			t2=System.currentTimeMillis();
			this.sendInfo=fetion.sendInfo;
			if(ret==false)
			{
				this.sccess=NTReportDataBase.TEST_FAIL;
				// sendMsgByMobileNo returns false only when the number is missing from the
				// downloaded contacts or has no contact id.
				this.errMessage=receiverPhone+" is not your friend";
				return;
			}
			sendMsgTime=t2-t1;
			if(sendMsgTime<=0)
				sendMsgTime=1;
		}

	}
	
	/**
	 * TCP链接测试
	 * @return
	 */
	public int getConnectTime() { 
		Socket sock= new Socket();
		InetSocketAddress addr= new InetSocketAddress("f.10086.cn",80);
		long t1=System.nanoTime();
		try {
			sock.connect(addr); 
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}				
		long t2=System.nanoTime();
		// Converts nanoseconds to whole milliseconds, so 2,500,000 ns gives 2. Anything under 1 ms
		// is reported as 1, and -1 means the connect failed.
		int t=(int)((t2-t1)/1000000);		
		if(t==0) t=1;
		try {
			sock.close();
		} catch (Exception e) {
		}
		return t; 
	} 

}

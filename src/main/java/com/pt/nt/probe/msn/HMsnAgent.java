/*
 * Drives one MSN round trip through the JML library and times each stage: a raw TCP connect,
 * login, contact-list download, switchboard creation and message send. The constructor creates the
 * messenger and registers the listeners, which record timestamps into this object's public fields
 * and can end a wait through wakeup. runTest then calls getConnectTime, login, an optional
 * getSwitchboard plus sendMsg, and logout in that order, turning the timestamps into an
 * MSNTestResult. errMessage carries the failure, and runTest checks it before going on.
 */
package com.pt.nt.probe.msn;

import com.hongganju.communication.data.reportData.nt.NTReportDataBase;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.sf.jml.Email;
import net.sf.jml.MsnContact;
import net.sf.jml.MsnMessenger;
import net.sf.jml.MsnProtocol;
import net.sf.jml.MsnSwitchboard;
import net.sf.jml.MsnUserStatus;
import net.sf.jml.impl.MsnMessengerFactory;
import net.sf.jml.message.MsnInstantMessage;

/**
 * MSN检测工具类
 */
public class HMsnAgent {

	private  String email, password;

	/**
	 * 与网络消息中心的连接对象
	 */
	private MsnMessenger messenger;

	/**
	 * Monitor shared by waitCallback and wakeup. A notify sent while no thread is waiting is not
	 * remembered, so a later wait then runs its full 20 seconds.
	 */
	private Object synObj = new Object();

	/**
	 * 登录网络消息中心的开始时间
	 */
	public long loginStart = 0;

	/**
	 * 网络消息中心登录完成时间
	 */
	public long loginEnd = 0;

	/**
	 * 网络消息中心好友更新完成时间
	 */
	public long contactInitCompleteTime = 0;

	/**
	 * 发送完成一个消息的时间
	 */
	public long sendMsgTime = 0;

	/**
	 * 错误信息
	 */
	public String errMessage = null;

	/**
	 * 中继
	 */
	SwitchboardUtil switchboardUtil = null;

	/**
	 * 构造方法
	 * @param email  网络消息账号
	 * @param password 网络消息账号密码
	 */
	public HMsnAgent(String email,String password) {
		this.email = email;
		this.password = password;
		try {
			messenger = MsnMessengerFactory.createMsnMessenger(this.email,
					this.password);
		} catch (Exception e) {
			// messenger stays null on this path; runTest sees errMessage and returns before
			// anything touches it.
			errMessage = e.getMessage();
			return;
		}

		messenger.setSupportedProtocol(new MsnProtocol[] { MsnProtocol.MSNP11 });
		switchboardUtil = new SwitchboardUtil(this,messenger);

		messenger.getOwner().setInitStatus(MsnUserStatus.ONLINE);

		messenger.setLogIncoming(false);
		messenger.setLogOutgoing(false);
		messenger.addListener(new HMsgListener(this));
		messenger.addContactListListener(new HMsnContactListAdapter(this));
	}

	/**
	 * 唤醒等待线程，当一些动作异步执行完成后，
	 * 可通过唤醒线程继续下一步操作，
	 * 例如：当登录的时候，message监听到帐号登录完成，则可唤醒等待线程，进行下一步操作
	 */
	public void wakeup() {
		System.out.println("wakeup");
		synchronized (synObj) {
			synObj.notify();
		}
	}
	/**
	 * 等待唤醒
	 * 当登录的时候，message监听到帐号登录完成，则可唤醒等待线程，进行下一步操作
	 */
	private void waitCallback() {
		System.out.println("wait");
		synchronized (synObj) {
			try {
				synObj.wait(20000);//最多等待20秒
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 登陆，登陆前可通过设置事件对象，可以监听登陆的相关事件
	 */
	public boolean login() {
		// loginEnd is set by the login callback (HMsgListener), so it stays 0 when the wait
		// timed out.
		loginStart = System.currentTimeMillis();
		messenger.login();
		waitCallback();
		return true;
	}
 
	Email targetEmail = null;
	/**
	 * 获取中继
	 * @param targetAddress 对方帐号
	 * @return
	 */
	public MsnSwitchboard getSwitchboard(String targetAddress) {
		targetEmail = Email.parseStr(targetAddress);
		if(targetEmail == null){
			errMessage = "email:" + targetAddress + " is not available.";
			return null;
		}
		MsnContact contact = messenger.getContactList().getContactByEmail(targetEmail);
		if(contact == null){
			errMessage = "email:" + targetAddress + " is not your friend.";
			return null;
		}
		if (contact.getStatus().equals(MsnUserStatus.OFFLINE)) {
			errMessage = "friend:" + targetAddress + " is offline, can not send message.";
			return null;
		}
		return switchboardUtil.getSwitchboard(contact.getEmail());
	}
	
	/**
	 * 发送消息
	 * @param switchboard 消息中继
	 * @param msg 内容
	 * @return
	 */
	public boolean sendMsg(MsnSwitchboard switchboard, String msg){
		if (switchboard == null)
			return false;
		// Takes the first contact of the switchboard; getSwitchboard only returns switchboards
		// holding exactly one contact, the target.
		MsnContact contact = switchboard.getAllContacts()[0];
		System.out.println("send to " + contact.getEmail());
		MsnInstantMessage im = new MsnInstantMessage();
		im.setContent(msg);
		switchboard.sendMessage(im, true);
		return true;
	}

	
	/**
	 * 登出
	 * @return
	 */
	public boolean logout(){
		try {
			messenger.logout();
		} catch (Exception e) {
			return false;			
		}
		
		return true;
	}

	/**
	 * 连接延时
	 * return -1: 连接失败
	 * return > 0 : 延时
	 */
	public int getConnectTime(){
		Socket sock = new Socket();
		InetSocketAddress addr = new InetSocketAddress("messenger.hotmail.com", 1863);
		long t1 = System.nanoTime();	
		try {
			sock.connect(addr);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		long t2 = System.nanoTime();
		// Converts elapsed nanoseconds to whole milliseconds, rounded down. A result of 0 is
		// raised to 1 so any success is above 0 and -1 stays the only failure value; for example,
		// 0.4 ms truncates to 0 and is reported as 1.
		int t = (int)((t2 - t1)/1000000);
		if(t==0){
			t=1;
		}
		try {
			sock.close();
		} catch (Exception e) {
			
		}
		return t;
	}
	/**
	 * 测试指定的帐号: 登录->发消息->登出
	 * @param targetEmail 接收方帐号
	 * @return
	 */
	public MSNTestResult runTest(String targetEmail, String msg, Integer isSendMsg){
		MSNTestResult result = new MSNTestResult();
		result.setResult(NTReportDataBase.TEST_FAIL);
		
		if(errMessage!=null){//初始化出错
			result.setErrorDescription(errMessage);
			return result;
		}
		result.setConnectTime(this.getConnectTime());
		this.login();
		if(errMessage!=null){//登陆出错
			result.setErrorDescription(errMessage);
			return result;
		}
		if(loginEnd == 0){//登陆超时
			result.setResult(NTReportDataBase.TEST_TIMEOUT);
			this.logout();
			return result;
		}
		// This is a second wait of up to 20 seconds, ended early only by a wakeup arriving while
		// it waits.
		this.waitCallback();
		// Only an isSendMsg of exactly 1 sends; otherwise sendMsgTime stays 0 and the switchboard
		// timestamps stay unset.
		if(isSendMsg!=null&&isSendMsg.equals(1)){
			MsnSwitchboard switchboard = this.getSwitchboard(targetEmail);
			if(switchboard == null){
				result.setErrorDescription("create session with:" + targetEmail + " error.");
				this.logout();
				return result;
			}
			long t1 = System.currentTimeMillis();
			this.sendMsg(switchboard, msg);
			long t2 = System.currentTimeMillis();
			sendMsgTime = t2 - t1;
			if(sendMsgTime<=0)
				sendMsgTime=1;
		}
		if(errMessage!=null){//发送消息出错
			result.setErrorDescription(errMessage);
			this.logout();
			return result;
		}
		
		

		long loginTime = loginEnd - loginStart;
		if(loginTime<=0)
			loginTime=1;

		// If the contact list never finished, contactInitCompleteTime is still 0, so the
		// difference is negative and is reported as 1.
		int initCompleteTime = (int)(contactInitCompleteTime - loginEnd);
		if(initCompleteTime<=0)
			initCompleteTime=1;
		
		result.setInitCompleteTime(initCompleteTime);
		result.setLoginTime((int)(loginTime));
		result.setResult(NTReportDataBase.TEST_SUCCESS);
		result.setSendMsgTime((int)sendMsgTime);
		
		// The total is login plus contact download plus send; connect and switchboard times are
		// not part of it.
		result.setTotalTime(result.getLoginTime()+result.getInitCompleteTime()+result.getSendMsgTime());
		
		
		// Both timestamps are 0 when no message was sent, giving 0, which is reported as 1. If
		// creation started but did not succeed, the end stays 0, so the difference is negative and
		// is reported as 0.
		int createSwitchboardTime = (int)(createSwitchboardEndTime - createSwitchboardStartTime);
		if(createSwitchboardTime==0)
			createSwitchboardTime=1;
		else if(createSwitchboardTime<0)
			createSwitchboardTime=0;
		result.setCreateSwitchboardTime(createSwitchboardTime);

		this.logout();
		
		
		return result;
	}

	public long createSwitchboardStartTime = 0;
	public long createSwitchboardEndTime = 0;
}

/*
 * Registers this peer with a server, then runs the peer's task cycle. One thread fetches tasks,
 * one worker drains the queue of other tasks, and a configured number of workers share the queue
 * of network tasks. start() loops without end: it registers, starts those threads, then on the
 * calling thread takes each finished result, sends it to the server by its runtime type and
 * removes it once a reply decides its fate. When a thread has been found dead on three checks in a
 * row, or a reply asks for registration, it closes the task objects and registers again.
 * register() must succeed first, because it fills infoFromServer and baseTask, which the threads
 * are built from.
 */
package com.pt.client.task;

import com.hongganju.communication.data.Ack;
import com.hongganju.communication.data.RegistReq;
import com.hongganju.communication.data.RegistRes;
import com.hongganju.communication.data.peerTask.BaseTestTask;
import com.hongganju.communication.data.reportData.CDNNetReportData;
import com.hongganju.communication.data.reportData.CDNPageReportData;
import com.hongganju.communication.data.reportData.CDNSingleURLReportData;
import com.hongganju.communication.data.reportData.DNSReportData;
import com.hongganju.communication.data.reportData.FlvReportData;
import com.hongganju.communication.data.reportData.LinkReportData;
import com.hongganju.communication.data.reportData.NetReportData;
import com.hongganju.communication.data.reportData.PageReportData;
import com.hongganju.communication.data.reportData.ReportDataBase;
import com.hongganju.communication.data.reportData.SingleURLReportData;
import com.hongganju.communication.data.reportData.TransactionReportData;
import com.hongganju.communication.data.reportData.nt.NTDHCPReportData;
import com.hongganju.communication.data.reportData.nt.NTFetionReportData;
import com.hongganju.communication.data.reportData.nt.NTInterconnectReportData;
import com.hongganju.communication.data.reportData.nt.NTMSNReportData;
import com.hongganju.communication.data.reportData.nt.NTPOP3ReportData;
import com.hongganju.communication.data.reportData.nt.NTPPPoEReportData;
import com.hongganju.communication.data.reportData.nt.NTPingReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.hongganju.communication.data.reportData.nt.NTSMTPReportData;
import com.hongganju.communication.data.reportData.nt.NTTCPReportData;
import com.hongganju.communication.data.reportData.nt.NTTelnetReportData;
import com.hongganju.communication.data.reportData.nt.NTThroughputReportData;
import com.hongganju.communication.data.reportData.nt.NTTracerouteReportData;
import com.hongganju.communication.data.reportData.nt.NTUDPReportData;
import com.hongganju.communication.data.reportData.nt.NTVOIPReportData;
import com.hongganju.communication.peer.PeerTransporter;
import com.pt.client.ClientInfoFromServer;
import com.pt.client.ServerConnection;
import com.pt.client.conf.ErrorCodeDef;
import com.pt.client.conf.LocalConf;
import com.pt.client.ie.IEBrowserG;
import com.pt.client.net.tool.DnsServers;
import com.pt.client.task.action.ActionUtil;
import com.pt.client.task.action.BrowserIEThread;
import com.pt.client.version.LocalVersion;
import com.pt.nt.probe.NTProbeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import lotusroots.algorithms.util.LogUtil;
import lotusroots.algorithms.util.SystemUtil;

import org.apache.log4j.Logger;

public class TasksControl {
	static Logger logger = Logger.getLogger(TasksControl.class);
	
	/**
	 * Network task requests, taken from the current AskForTasks and shared by all network
	 * DealTasks workers of one round.
	 */
	TaskQueue taskReqsOfNet ;
	/**
	 * Other task requests, consumed by the single other-task worker.
	 */
	TaskQueue taskReqsOfOthers ;
	/**
	 * Finished results of the other-task worker; start() reads this queue before any network
	 * queue.
	 */
	Queue<Object> taskRespsOfOthers;
	/**
	 * One finished-result queue per network worker, in creation order; the queue at index i is
	 * tagged objFrom = i + 1 in start().
	 */
	List<Queue<Object>>  taskRespsOfNet;

	/**
	 * All three thread references are replaced on each registration round.
	 */
	Thread askThread = null;
	Thread dealThreadOfOthers = null;
	List<Thread> dealThreadOfNet = null;
	ServerConnection sconn;
	LocalConf conf ;
	
	/**
	 * Optional; every call on it is guarded by a null check.
	 */
	ITaskStatusObserver observer;
	/**
	 * Replaced after each successful registration; volatile so a thread reading the field sees the
	 * newest instance.
	 */
	volatile ClientInfoFromServer infoFromServer;
	
	/**
	 * Base task from the last successful registration reply, handed to each new AskForTasks.
	 */
	BaseTestTask baseTask = null;
	
	public TasksControl(ServerConnection sconn,LocalConf conf){
		this.sconn = sconn;
		this.conf = conf;
	}
	public void setObserver(ITaskStatusObserver observer){
		this.observer = observer;
	}
	
	/**
	 * register to server
	 */
	public boolean register(){
		// Builds a RegistReq from conf and local machine facts, then retries. Returns true on
		// RET_OK or RET_OK_DUP, returns false at once on a user or password error, and throws
		// IllegalStateException when every attempt fails.
		if(observer != null){
			observer.logining(conf.getUserName());
		}
		RegistReq regReq = new RegistReq();
		regReq.setIP(conf.getPeerip());   
		//用配置的ip执行探测任务，未配置时注册成功后改用服务器返回的ip
		NTProbeManager.phone.setPeerIP(conf.getPeerip());
		
		regReq.setISP(conf.getIsp());     
		
		regReq.setSurfLocation(conf.getSurfLocation());
		regReq.setUsername(conf.getUserName());
		regReq.setPassword(conf.getPassword());
		regReq.setConnmode(conf.getConnMode());
		regReq.setSurfMode(conf.getSurfMode());
		regReq.setUsername(conf.getUserName());
		regReq.setArea(conf.getArea());
		regReq.setPeerVersion(""+LocalVersion.getVersion());
		
		// A missing or empty configured peer id falls back to the MAC address.
		if(conf.getPeerId()!=null && conf.getPeerId().length()>0){
			regReq.setPeerid(conf.getPeerId());
		} else {
			regReq.setPeerid(SystemUtil.getMacAddress());
		}
		
		// Only the first DNS server is reported; a null or empty list leaves DNS unset.
		List<String> dnss =DnsServers.getDnsServers(); 
		if(dnss != null && !dnss.isEmpty()){
			regReq.setDNS(dnss.get(0));
		}
		
		SystemUtil.OsInfo info = SystemUtil.OsInfo.getOsInf();
		
		// The OS name test is a case-insensitive substring match on "win". On other systems the IE
		// and Flash versions are taken as 0, which gives "hbrowser 2.6" and "no flash".
		boolean isWin = info.getOsName().toLowerCase().indexOf("win") >= 0;
		int ieVersion = isWin ? IEBrowserG.getIeVersion() : 0;
		// IE is reported only if a version was found and the IE browser thread is also running.
		if(ieVersion > 0 && BrowserIEThread.getInstance().isRunning()){
			regReq.setBrowserVersion("hbrowser 2.6,iexplorer "+ieVersion);
		} else {
			regReq.setBrowserVersion("hbrowser 2.6");
		}
		
		int flashVersion = isWin ? IEBrowserG.getFlashVersion() : 0;
		if(flashVersion > 0){
			regReq.setFlashVersion("flash "+flashVersion);
		} else {
			regReq.setFlashVersion("no flash");
		}
		
		regReq.setOS(info.getOsName());
		
		if(logger.isDebugEnabled()){
			logger.debug("start register: \n" +LogUtil.toString(regReq));
		}
		RegistRes regresp = null;
		
		// There are up to 30 attempts, with a 15 s sleep after each one that does not succeed,
		// which is about 7.5 minutes in all. A SLAVE_SERVER reply uses `continue`, so it skips the
		// sleep and retries at once on the other server.
		int retryTimes = 30;
		for(int attempt = 0; attempt < retryTimes ; attempt++) {
			try {
				logger.info("begin send register info to server");
				// Any exception from the send goes to the catch below, which reports a network
				// error before the 15 s sleep.
				regresp = sconn.getRegTrans().sendRegist(regReq);
				logger.info("get register result from server");
				if (logger.isDebugEnabled()) {
					logger.debug(LogUtil.toString(regresp));
				}

				String result = regresp.getResult();
				if (result.equals(RegistRes.RET_OK) || result.equals(RegistRes.RET_OK_DUP)) {
					if(observer != null){
						observer.logined(conf.getUserName());
					}
					
					// The server's view of the peer IP replaces the probe IP only when no peer IP
					// is configured, e.g. a blank " " value.
					if (NTProbeManager.phone != null){
						if(conf.getPeerip() == null || conf.getPeerip().trim().equals("")){
							NTProbeManager.phone.setPeerIP(regresp.getPeerIp());
						}
					}
					
					baseTask = regresp.getBaseTask();
					
					logger.info("register ok!");
					// Leaves the loop with regresp holding the OK reply, so the check after the
					// loop passes.
					break;
				} else if (result.equals(RegistRes.RET_ERROR_USER)) {
					// User and password errors return false with no retry; start() then returns
					// false too.
					logger.error("register failed! check your username !");
					
					if(observer != null){
						observer.loginError("invalid user");
					}
					
					return false;
				} else if (result.equals(RegistRes.RET_ERROR_PWD)) {
					logger.error("register failed! check your password !");
					
					if(observer != null){
						observer.loginError("invalid password");
					}
					return false;
				} else if(result.equals(RegistRes.RET_ERROR_SERVER)){
					if(observer != null){
						observer.loginError("server error");
					}
					
					logger.error("register failed! system server error!");
				} else if(result.equals(RegistRes.SLAVE_SERVER)){
					// If reconnect() throws, the catch below reports a network error and the
					// attempt ends with the normal sleep.
					logger.info("register server need change.");
					sconn.reconnect();
					logger.info("register server change ok.");
					continue;
				}else {
					// Any other result counts as network OK and is retried after the sleep.
					sconn.networkOk();
				}
			}catch(Exception e){
				logger.error("register error!", e);
				
				try {
					sconn.networkError();
				} catch(Exception e2){
					logger.error("report network error error!", e2);
				}
			}
			
			try {
				Thread.sleep(15*1000);
			}catch (Exception e){
			}
		}
		
		// If all retries fail, regresp is null or the last failed reply: that is no login, and
		// start() catches the exception and registers again.
		if (regresp == null || !(RegistRes.RET_OK.equals(regresp.getResult()) || RegistRes.RET_OK_DUP.equals(regresp.getResult()))) {
			throw new IllegalStateException("register failed after " + retryTimes + " attempts");
		}
		// A new instance per success, so threads from an earlier round keep the one they were
		// built with.
		infoFromServer = new ClientInfoFromServer();
		infoFromServer.setAreaID(regresp.getAreaID());
		infoFromServer.setIspID(regresp.getIspID());
		infoFromServer.setIp(regresp.getPeerIp());
		
		return true;
	}
	
	/**
	 * Returns false only when register() returns false; otherwise each pass of the outer loop is
	 * one round of register, start threads, send results, close.
	 */
	public boolean start(){
		AskForTasks ask = null;
		while (true) {
			try {
				logger.info("begin register");
				// The speed check runs only from the second round on, because ask is null in the
				// first; it uses the previous round's AskForTasks and rechecks every 60 s.
				while(ask != null && !ask.cheeckNetworkSpeed()){
					// not call for task
					logger.error("check network speed error, so client can't login, just wait for it.");
					
					Thread.sleep(60*1000);
				}
				
				if (! register()) {
					logger.info("register error, exit program");
					return false;
				}
				logger.info("register ok");

				//reset statistic info
				resetObserver();
				//启动 askThread dealThreadOfOthers threads
				ask = new AskForTasks(sconn, conf, infoFromServer);
				// The queues belong to ask, so they must be read after it is built and before the
				// workers that consume them.
				taskReqsOfNet = ask.getNetTasks();
				taskReqsOfOthers = ask.getOtherTasks();
				ask.setObserver(observer);
				ask.setBaseTask(baseTask);
				askThread = new Thread(ask);
				askThread.start();

				DealTasks dealOfOthers = new DealTasks(taskReqsOfOthers, conf, infoFromServer);
				taskRespsOfOthers = dealOfOthers.getFinishedTasks();
				dealOfOthers.setObserver(observer);
				dealOfOthers.setAskForTasks(ask);
				dealThreadOfOthers = new Thread(dealOfOthers);
				dealThreadOfOthers.start();
				
				dealThreadOfNet = new ArrayList<Thread>();
				taskRespsOfNet = new ArrayList<Queue<Object>>();
				
				//启动 dealThreadOfNet threads
				List<DealTasks> dealOfNet = new ArrayList<DealTasks>();
				// With a count of 0 no network worker starts and taskRespsOfNet stays empty.
				for(int idx=0;idx<conf.getNetTaskThreadCount(); idx++){
					DealTasks deal = new DealTasks(taskReqsOfNet, conf, infoFromServer);
					taskRespsOfNet.add(deal.getFinishedTasks());
					deal.setObserver(observer);
					deal.setAskForTasks(ask);
					dealOfNet.add(deal);
					Thread t = new Thread(deal);
					t.start();
					dealThreadOfNet.add(t);
				}

				//等待 15 s
				try {
					// Gives the new threads 15 s before the first liveness check.
					Thread.sleep(15*1000); 
				}catch (Exception e){}

				// count is a liveness budget: reset to 3 on each pass where all threads are alive,
				// decremented otherwise. After a thread dies the passes take it from 3 to 2, 1 and
				// 0, so the loop ends after three passes of about 2 s each plus send time.
				int MAX_COUNT=3;
				int count = MAX_COUNT;
				Object obj = null;  //获取一条已经完成的任务数据
				int objFrom = -1; //0 => taskRespsOfOthers
			    //              i => taskRespsOfNet i-1 (0<=i<size)
				while(count > 0){
					//线程都在运行
					boolean isThreadAlive = true;
					// The first dead thread found ends the check; the others are not looked at.
					if (! askThread.isAlive()) {
						isThreadAlive = false;
					} else if (! dealThreadOfOthers.isAlive()) {
						isThreadAlive = false;
					} else {
						for(Thread t:dealThreadOfNet){
							if( ! t.isAlive()){
								isThreadAlive = false;
								break;
							}
						}
					}
					
					if (isThreadAlive) {
						count = MAX_COUNT;
					} else {
						count--;
					}
					
					obj = null;  //获取一条已经完成的任务数据
					objFrom = -1; //0 => taskRespsOfOthers
					//              i => taskRespsOfNet i-1 (0<=i<size)

					//优先读取 taskRespsOfOthers
					if (taskRespsOfOthers.size()>0) {
						// peek, not poll: the result stays queued until a reply decides whether it
						// is removed.
						obj = taskRespsOfOthers.peek();
						objFrom = 0;
					}else{
						for(int idx=0; idx<taskRespsOfNet.size(); idx++){
							Queue<Object> rsp = taskRespsOfNet.get(idx);
							if(rsp.size()>0){
								obj=rsp.peek();
								objFrom = idx+1;
								break;				
							}
						}
					}

					
					if (obj != null) {
						try {
							// fillData completes the report from conf before it is sent; a timeout
							// error code also bumps the observer's timeout count.
							if (obj instanceof ReportDataBase){
								ActionUtil.fillData(conf, (ReportDataBase) obj);
								
								if(ErrorCodeDef.TIME_OUT.equals(((ReportDataBase) obj).getErrorCode())){
									if(observer != null){
										observer.timeoutTaskCount(1);
									}
								}
							}
							
							Ack ack = null;
							logger.info("start send result to server");
							
							PeerTransporter sendTrans = sconn.getSendTrans();
							// The first matching instanceof branch picks the send method.
							if (obj instanceof DNSReportData ){
								ack = sendTrans.sendDnsTestResult((DNSReportData)obj);
							}else if (obj instanceof LinkReportData ){
								ack = sendTrans.sendLinkTestResult((LinkReportData)obj);
							}else if (obj instanceof NetReportData) {
								ack = sendTrans.sendNetTestResult((NetReportData)obj);								
							}else if (obj instanceof TransactionReportData) {
								ack = sendTrans.sendTransactionTestResult((TransactionReportData)obj);								
							}else if (obj instanceof SingleURLReportData) {
								ack = sendTrans.sendSingleUrlTestResult((SingleURLReportData)obj);								
							}else if (obj instanceof PageReportData) {
								ack = sendTrans.sendPageTestResult((PageReportData)obj);								
							}else if (obj instanceof CDNNetReportData) {
								ack = sendTrans.sendCDNNetTestResult((CDNNetReportData)obj);								
							}else if (obj instanceof CDNSingleURLReportData) {
								ack = sendTrans.sendCDNSingleUrlTestResult((CDNSingleURLReportData)obj);								
							}else if (obj instanceof CDNPageReportData) {
								ack = sendTrans.sendCDNPageTestResult((CDNPageReportData)obj);								
							}else if (obj instanceof FlvReportData) {
								ack = sendTrans.sendFlvTestResult((FlvReportData)obj);							
							}else if (obj instanceof List<?>) {
								if (((List<?>)obj).size() > 0) {
									Object test = ((List<?>) obj).get(0);
									if (test instanceof NTReportDataBase) {
										List<NTReportDataBase> ntps = (List<NTReportDataBase>)obj;
										for (NTReportDataBase ntp : ntps) {
											ActionUtil.fillData(conf, ntp);
										}
										
										// These are separate ifs, not else-ifs; each tests the
										// same first element.
										if (test instanceof NTPingReportData) {
											for (NTReportDataBase  ntp : ntps) {
												ack = sendTrans.sendNTPingTestResult((NTPingReportData)ntp);
											}
										}
										
										if ( test instanceof NTTCPReportData) {
											for (NTReportDataBase  ntp : ntps) {
												ack = sendTrans.sendNTTCPTestResult((NTTCPReportData)ntp);
											}
										}
										
										if ( test instanceof NTUDPReportData) {
											for (NTReportDataBase  ntp : ntps) {
												ack = sendTrans.sendNTUDPTestResult((NTUDPReportData)ntp);
											}
										}
										
										if ( test instanceof NTTracerouteReportData) {
											for (NTReportDataBase  ntp : ntps){
												ack = sendTrans.sendNTTraceRouteTestResult((NTTracerouteReportData)ntp);
											}
										}
										
										if (test instanceof NTThroughputReportData) {
											for (NTReportDataBase ntp : ntps) {
												ack = sendTrans.sendNTThroughputTestResult((NTThroughputReportData)ntp);
											}
										}
										
										if (test instanceof NTVOIPReportData) {
											for (NTReportDataBase ntp : ntps) {
												ack = sendTrans.sendNTVOIPTestResult((NTVOIPReportData)ntp);
											}
										}
										
										if (test instanceof NTTelnetReportData) {
											for (NTReportDataBase ntp : ntps) {
												ack = sendTrans.sendNTTelnetTestResult((NTTelnetReportData)ntp);
											}
										}
									}
								}
								
							}else if (obj instanceof NTSMTPReportData) {
								
								NTSMTPReportData smtp = (NTSMTPReportData)obj;
								
								logger.info("report SMTP: taskInstanceId=" + smtp.getTaskInstanceID() + " testResult=" + smtp.getTestResult() + " start");
								
								ack = sendTrans.sendNTSMTPTestResult(smtp);
								
								logger.info("report SMTP: taskInstanceId=" + smtp.getTaskInstanceID() + " testResult=" + smtp.getTestResult() + " ok");
							}else if (obj instanceof NTPOP3ReportData) {
								
								NTPOP3ReportData pop3 = (NTPOP3ReportData)obj;
								
								logger.info("report POP3: taskInstanceId=" + pop3.getTaskInstanceID() + " testResult=" + pop3.getTestResult() + " start");
								
								ack = sendTrans.sendNTPOP3TestResult(pop3);
								
								logger.info("report POP3: taskInstanceId=" + pop3.getTaskInstanceID() + " testResult=" + pop3.getTestResult() + " ok");
							}else if (obj instanceof NTPPPoEReportData) {
								
								ack = sendTrans.sendNTPPPoETestResult((NTPPPoEReportData)obj);
								
							}else if (obj instanceof NTDHCPReportData) { 
								
								ack = sendTrans.sendNTDHCPTestResult((NTDHCPReportData)obj);
								
							}else if (obj instanceof NTMSNReportData) {
								
								NTMSNReportData msn = (NTMSNReportData)obj;
								
								logger.info("report MSN: taskInstanceId=" + msn.getTaskInstanceID() + " testResult=" + msn.getTestResult() + " start");
								
								ack = sendTrans.sendNTMSNTestResult(msn);
								
								logger.info("report MSN: taskInstanceId=" + msn.getTaskInstanceID() + " testResult=" + msn.getTestResult() + " ok");
							}else if (obj instanceof NTFetionReportData) {
								ack = sendTrans.sendNTFetionTestResult((NTFetionReportData)obj);
							}else if (obj instanceof NTInterconnectReportData) {
								ack = sendTrans.sendNTInterconnectTestResult((NTInterconnectReportData)obj);
							} else {
								 logger.error("unknown obj: "+obj);
								 continue;
							}
							
							if (logger.isDebugEnabled()) {
								logger.debug("ack: \n"+LogUtil.toString(ack));
							}
							
							// A "10" reply removes the head of the queue it came from; objFrom 0
							// means the other queue and objFrom k means network queue k - 1. The
							// removed element is the peeked one, because only this thread polls
							// here.
							if (ack != null && ack.getResult().equals("10")) {
								if(objFrom == 0){
									taskRespsOfOthers.poll();
								}else {
									taskRespsOfNet.get(objFrom - 1).poll();
								}
								
								if(observer != null){
									observer.sentTaskCount(1);
								}
								logger.info("send a task result to server ok. ");
							} else if(ack != null && ack.getResult().equals("11")){
								logger.info("send a task result to server error, need register. ");
								break;
							} else {
								//skip error task
								if(objFrom == 0){
									taskRespsOfOthers.poll();
								}else {
									taskRespsOfNet.get(objFrom - 1).poll();
								}
								if(observer != null){
									observer.sendErrorTaskCount(1);
								}
								if (ack != null) {
									logger.info("send a task result to server error, unknow error code " + ack.getResult() + ".");
								}
							}
						} catch (Exception e) {
							// On an exception the result stays at the head of its queue and is
							// tried again on the next pass.
							logger.error("send error!", e);
						}
					}//if	
					
					//sleep and 等待其他线程结束
					try {
						logger.debug("wait for 2 second waiting for task to complete.");
						// Paces the loop at one result or liveness check per 2 s.
						Thread.sleep(2*1000); 
					} catch (Exception e2) {}

					
					
				}//while

				try {
					// Logged at error level because reaching here means a round ended. Every task
					// object is closed before the next round; failures are only logged.
					logger.error("askThread or dealThread alive: " + askThread.isAlive() + "," + dealThreadOfOthers.isAlive());
					ask.close();
					dealOfOthers.close();
					for(DealTasks deal:dealOfNet){
						deal.close();
					}
				} catch(Exception e){
					logger.error("stop thread error!", e);
				}
			} catch (Exception e) {
				// Any exception in a round, including the IllegalStateException from register(),
				// is printed and the outer loop starts a new round.
				e.printStackTrace();
			}
			
		}//while
	}
	
	/**
	 * Sets all five observer counters to zero at the start of each round.
	 */
	private void resetObserver() {
		if(observer != null){
			observer.askedTaskCount(0);
			observer.finishedTaskCount(0);
			observer.sendErrorTaskCount(0);
			observer.sentTaskCount(0);
			observer.timeoutTaskCount(0);
		}
	}
}

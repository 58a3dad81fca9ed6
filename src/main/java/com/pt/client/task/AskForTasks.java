/*
 * Runs a client heartbeat loop that sends the peer's identity, region and running-task count to a
 * server and acts on each reply. New-task replies are split between two queues, acks may stop the
 * client or install a speed-test task, and update replies start one background download that
 * checks an MD5, runs an update script and exits the JVM. A side thread started by run()
 * periodically times a download of the test task's URL and reports slow or restored network
 * status. Both loops poll the volatile isNeedClose flag, which close() and certain acks set.
 */
package com.pt.client.task;

import com.hongganju.communication.data.Ack;
import com.hongganju.communication.data.KeepAliveReq;
import com.hongganju.communication.data.RecvCommand;
import com.hongganju.communication.data.UpdateMsg;
import com.hongganju.communication.data.peerTask.BaseTestTask;
import com.hongganju.communication.data.peerTask.PeerNewTask;
import com.pt.client.ClientInfoFromServer;
import com.pt.client.ServerConnection;
import com.pt.client.conf.LocalConf;
import com.pt.client.version.LocalVersion;
import com.pt.http.download.HttpDownLoader;
import com.pt.http.download.HttpDownLoaderImpl;
import com.pt.http.download.HttpUtil;
import com.pt.upgrade.Upgrader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lotusroots.algorithms.io.FileSystemUtil;
import lotusroots.algorithms.util.LogUtil;
import lotusroots.algorithms.util.SystemUtil;

import org.apache.log4j.Logger;

public class AskForTasks implements Runnable{
	static Logger logger = Logger.getLogger(AskForTasks.class);
	
	/**
	 * The heartbeat loop fills both queues, and their combined size is reported as the
	 * running-task count.
	 */
	volatile	TaskQueue netTasks = new TaskQueue();
	volatile	TaskQueue otherTasks = new TaskQueue();
	
	ServerConnection sconn ;
	LocalConf conf ;
	
	volatile ITaskStatusObserver observer;
	volatile boolean isNeedClose = false;
	
	volatile ClientInfoFromServer infoFromServer;
	
	/**
	 * Null until the first check, so a first slow result counts as a change and sends a slow
	 * message.
	 */
	Boolean isNetworkSpeedNormal=null;
	/**
	 * Milliseconds; a successful download slower than this counts as slow.
	 */
	long baseTaskOverTime=0;//测试超过这个时间则认为网速慢
	long baseTaskFrequency = 0;
	/**
	 * Start of the current slow period in milliseconds, or 0 when not slow.
	 */
	long lastSlowSpeedTime =0;
	
	BaseTestTask baseTask = null;
	
	
	public AskForTasks(ServerConnection sconn,LocalConf conf,ClientInfoFromServer infoFromServer){
		this.sconn=sconn;
		this.conf=conf;
		this.infoFromServer = infoFromServer;
	}
	
	public void setObserver(ITaskStatusObserver observer){
		this.observer = observer;
	}
	
	public TaskQueue getNetTasks() {
		return netTasks;
	}
	public TaskQueue getOtherTasks() {
		return otherTasks;
	}
	
	public void close(){
		isNeedClose=true;
		
	}
	
	public void setBaseTask(BaseTestTask bt){
		if(bt==null)return;
		baseTask = bt;
		// Frequency is given in minutes, so "5" becomes 300000 ms.
		baseTaskFrequency=Integer.valueOf(baseTask.getExecuteFrequency()).intValue()*1000l*60;;
		// Overtime is given in seconds and may be fractional, so "2.5" becomes 2500 ms.
		baseTaskOverTime =(long) (Float.valueOf(baseTask.getBaseTaskOvertime())*1000l);
	}
	
	/**
	 * Returns true without testing when no base task is set or the client is closing; otherwise a
	 * failed download or one slower than the overtime means slow (false).
	 */
	public boolean cheeckNetworkSpeed(){
		if(baseTask==null||isNeedClose)return true;
		HttpDownLoader d = new HttpDownLoaderImpl();
		HttpUtil.mockFireFox(d);
		d.setIsAutoRedirect(true);
		d.setMaxRetryTimes(0);
		d.setMaxKeepByteLen(100000);
		Boolean ret = true;
		long preTime=System.currentTimeMillis();
		try {
			d.download(baseTask.getURL());
		} catch (Exception e) {
			ret = false;
		}
		
		// If reporting throws, isNetworkSpeedNormal is left unchanged, so the next check treats
		// the state as changed again and resends the message.
		try {
			
			long timeUsed = (System.currentTimeMillis() - preTime);
			
			// Only successful downloads are timed; 3000 ms against a 2000 ms overtime becomes
			// slow.
			if(ret&& timeUsed > baseTaskOverTime){
				ret = false;
			}
			String peerid = conf.getPeerId();
			// Falls back to the MAC address when no peer id is configured.
			if(conf.getPeerId()==null||conf.getPeerId().length()==0){
				peerid = SystemUtil.getMacAddress();
			}
			if(ret==false){//network slow
				// Keeps the first slow time across consecutive slow checks, so the restore message
				// covers the whole slow period.
				if( lastSlowSpeedTime<=0 )lastSlowSpeedTime=System.currentTimeMillis();
				// A slow message goes out only on a change from normal or unknown, not on every
				// slow check.
				if(ret!=isNetworkSpeedNormal){//changed
					Ack result =sconn.getStatusTrans().sendSlowMessage(peerid);
					if(result.getResult().equals("10")){//fault
						//handle this next time
					}					
				
				}
			}else{//network fast
				if(lastSlowSpeedTime>0){//recovery from slow
					long timeSpan = System.currentTimeMillis() - lastSlowSpeedTime;
					// Whole seconds, truncated; 90500 ms reports 90.
					int timeInSecond = (int) (timeSpan/1000);
					lastSlowSpeedTime=0;
					
					Ack result = sconn.getStatusTrans().sendRestoreMessage(peerid, timeInSecond);
					if(result.getResult().equals("10")){//fault
						//handle this next time
					}					
				}
			}

			logger.info("net work speed, pre_is_normal="+isNetworkSpeedNormal+", cur_is_normal="+ret);
			isNetworkSpeedNormal = ret;
		} catch (Exception e) {
		}
		
		return ret;
	}

	public void run() {
		Thread speedThread = new Thread(new Runnable(){
			public void run() {
				while(!isNeedClose){					
					try {

						if(baseTask!=null){
							
							boolean ret = cheeckNetworkSpeed();
							if(logger.isDebugEnabled())logger.debug("speed thread check network speed, result="+ret);							
						}
						// Sleeps at least one minute, even when the frequency is zero or smaller.
						Thread.sleep(baseTaskFrequency>60000?baseTaskFrequency:60000);
					} catch (Exception e) {
						logger.error("", e);
					}
				}
			}
			
		});
		speedThread.start();		
		
		// Carries the timestamp of the last received task into each request; it stays empty until
		// tasks arrive.
		String taskTime= "";		
		// Kept so that a new update download starts only when no earlier one is still running.
		Thread updateThread=null;
		while(!isNeedClose){
			try {
				KeepAliveReq req = new KeepAliveReq();
				if(conf.getPeerId()!=null&&conf.getPeerId().length()>0)
					req.setPeerId(conf.getPeerId());
				else
					req.setPeerId(SystemUtil.getMacAddress());
				req.setRuning_task(netTasks.size()+otherTasks.size());
				req.setAreaID(infoFromServer.getAreaID());
				req.setIspID(infoFromServer.getIspID());
				req.setConnMode(conf.getConnMode());
				if(baseTask!=null)
					req.setBaseTaskSessionId(baseTask.getBaseTaskSessionId());
				req.setTimeStamp(taskTime);
				req.setVersion(String.valueOf(LocalVersion.getVersion()));
				
				if(logger.isDebugEnabled())
					logger.debug("send heart beat req: \n"+LogUtil.toString(req));
				else
					logger.info("sending heart beat to svr");
				
				RecvCommand res = sconn.getAskTrans().sendKeepAlive(req);
				
				if(logger.isDebugEnabled())
					logger.debug("recv heart beat result: \n"+LogUtil.toString(Integer.valueOf(res.getType())));
				else
					logger.info("recv heart beat from svr");
				
				switch(res.getType()){
				case 2://new tasks
					List<PeerNewTask> ts = (List<PeerNewTask>)res.getCommand();
					if(ts.size()>0)
						taskTime = ts.get(ts.size()-1).getTimestamp();
					// With net threads configured, "NT"-prefixed types go to netTasks, except
					// NT05, which joins the other queue; otherwise every task goes to otherTasks.
					if(conf.getNetTaskThreadCount()>0){
						List<PeerNewTask> nets = new ArrayList<PeerNewTask>();
						List<PeerNewTask> others = new ArrayList<PeerNewTask>();
						for(PeerNewTask t : ts){
							if(t.getType().startsWith("NT")){
								if(t.getType().equals("NT05")){
									others.add(t);
								}else
									nets.add(t);
							}else
								others.add(t);
						}
						netTasks.enqueue(nets);
						otherTasks.enqueue(others);
					}else
						otherTasks.enqueue(ts);
					
					if(observer!=null)
						observer.askedTaskCount(ts.size());
					logger.info("heart beat: get tasks.");
					break;
				case 1://ack
					Ack ack = (Ack)res.getCommand();
					String result = ack.getResult();
					// Results 11 and 12 set the close flag and end this loop; the speed thread
					// stops after its current sleep. Result 13 only logs, and any other result
					// installs the ack's base task, which setBaseTask ignores when null.
					if(result.equals("12") || result.equals("11")){
						isNeedClose=true;
						return;
					}else if(result.equals("13")){
						logger.debug("server is busy.");
					}else{
						setBaseTask(ack.getBaseTask());
						logger.debug("heart beat ok. ");
					}
					break;
				case 3://update
					if(updateThread == null || !updateThread.isAlive()){
						final UpdateMsg um = (UpdateMsg)res.getCommand();
						updateThread = new Thread(new Runnable(){
							
							public void run() {
								try{
								// Clears both working directories so that a stale package cannot
								// be verified or copied.
								FileSystemUtil.deleteChildren("tmp");
								FileSystemUtil.deleteChildren("tmp1");
								if(Upgrader.download(um.getUrl(), "tmp", "up.zip")){
									// The downloaded package is used only if its MD5 matches the
									// server's value, ignoring case.
									if(FileSystemUtil.getMd5("tmp/up.zip").equalsIgnoreCase(um.getMD5())){
										FileSystemUtil.copy("lib", "tmp");
										String cmd;
										SystemUtil.OsInfo os = SystemUtil.OsInfo.getOsInf();
										
										if(os.getOsName().toLowerCase().indexOf("window")>=0){
											cmd = "update.bat" ;
											Runtime.getRuntime().exec(cmd);
										}
										else{
											cmd = "./update.sh" ;
											Runtime.getRuntime().exec(cmd);
										}
										

										// Creates an updating marker in tmp and marks it and
										// conf/status for deletion at exit, then waits 10 s before
										// ending the JVM so the launched script can proceed.
										File exitFile = new File("tmp/updating");
										exitFile.deleteOnExit();
										exitFile.createNewFile();
										File statusFile = new File("conf/status");
										statusFile.deleteOnExit();
										Thread.sleep(10000);
										System.exit(0);
									}
								}
								// Reached only when the download fails or the MD5 mismatches,
								// because the success path exits the JVM first.
								logger.error("heart beat: need update. download update file error!");
							} catch(Exception nouse){
								logger.error(LogUtil.getErrorMessage(nouse));				
							}
							}
						});
						updateThread.start();
					}
		
					logger.debug("heart beat: need update.");				
					break;
				default:
					;
				}
				// A failed round goes to the catch block without the interval sleep, so the next
				// heartbeat is sent immediately after networkError.
				sconn.networkOk();
				// The ask interval is configured in seconds.
				Thread.sleep(conf.getAskInterval()*1000);
			} catch(Exception nouse){
				logger.error(nouse);
				try {
					sconn.networkError();
				} catch (Exception e) {
					logger.error(e);
				}
			}
		}
	}

	/**
	 * Downloads a package into tmp and starts Upgrader from tmp's jars, using the platform's
	 * classpath separator, then exits after 10 s.
	 */
	public static void main0(String[] args) throws Exception{
		FileSystemUtil.deleteChildren("tmp");
		if(Upgrader.download("http://127.0.0.1:8080/sample/net.zip", "tmp", "up.zip")){
			FileSystemUtil.copy("lib", "tmp");
			String cmd;
			SystemUtil.OsInfo os = SystemUtil.OsInfo.getOsInf();
			
			if(os.getOsName().toLowerCase().indexOf("window")>=0){
				cmd = "java -cp tmp/*; com.pt.upgrade.Upgrader -p tmp -f up.zip -s start.bat -w 30";
				Runtime.getRuntime().exec(cmd);
			}
			else{
				cmd = "java -cp tmp/*: com.pt.upgrade.Upgrader -p tmp -f up.zip -s ./start.sh -w 30 &" ;
				Runtime.getRuntime().exec(cmd);
			}
			Thread.sleep(10000);
			System.exit(0);
		}
	}
}

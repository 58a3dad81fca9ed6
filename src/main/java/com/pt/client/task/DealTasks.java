/*
 * Runs a single worker loop that takes measurement tasks from a shared TaskQueue and waits until
 * AskForTasks reports acceptable network speed. It then runs the action class that matches the
 * task's concrete type, fills the result with task and local configuration data through
 * ActionUtil.fillData, and appends it to finishedTasks for another component to collect. A
 * watchdog thread started in the constructor reads lastTime, which the loop refreshes on each
 * pass, and ends the process if that value goes stale. close() sets one flag that stops both the
 * loop and the watchdog. setAskForTasks must be called before run() takes its first task.
 */
package com.pt.client.task;

import com.hongganju.communication.data.peerTask.CDNNetTestTask;
import com.hongganju.communication.data.peerTask.CDNPageTestTask;
import com.hongganju.communication.data.peerTask.CDNSingleURLTestTask;
import com.hongganju.communication.data.peerTask.DNSTestTask;
import com.hongganju.communication.data.peerTask.FlvTestTask;
import com.hongganju.communication.data.peerTask.LinkTestTask;
import com.hongganju.communication.data.peerTask.NetTestTask;
import com.hongganju.communication.data.peerTask.PageTestTask;
import com.hongganju.communication.data.peerTask.PeerNewTask;
import com.hongganju.communication.data.peerTask.SingleURLTestTask;
import com.hongganju.communication.data.peerTask.TestTaskBase;
import com.hongganju.communication.data.peerTask.TransactionTestTask;
import com.hongganju.communication.data.peerTask.base.TaskControl;
import com.hongganju.communication.data.peerTask.nt.NTDHCPTask;
import com.hongganju.communication.data.peerTask.nt.NTFetionTask;
import com.hongganju.communication.data.peerTask.nt.NTInterconnectTask;
import com.hongganju.communication.data.peerTask.nt.NTMSNTask;
import com.hongganju.communication.data.peerTask.nt.NTPOP3Task;
import com.hongganju.communication.data.peerTask.nt.NTPPPoETask;
import com.hongganju.communication.data.peerTask.nt.NTPingTask;
import com.hongganju.communication.data.peerTask.nt.NTSMTPTask;
import com.hongganju.communication.data.peerTask.nt.NTTCPTask;
import com.hongganju.communication.data.peerTask.nt.NTTelnetTask;
import com.hongganju.communication.data.peerTask.nt.NTThroughputTask;
import com.hongganju.communication.data.peerTask.nt.NTTraceRouteTask;
import com.hongganju.communication.data.peerTask.nt.NTUDPTask;
import com.hongganju.communication.data.peerTask.nt.NTVOIPTask;
import com.hongganju.communication.data.reportData.ReportDataBase;
import com.hongganju.communication.data.reportData.base.ReportDataRoot;
import com.hongganju.communication.data.reportData.nt.NTPingReportData;
import com.hongganju.communication.data.reportData.nt.NTTCPReportData;
import com.hongganju.communication.data.reportData.nt.NTTelnetReportData;
import com.hongganju.communication.data.reportData.nt.NTThroughputReportData;
import com.hongganju.communication.data.reportData.nt.NTTracerouteReportData;
import com.hongganju.communication.data.reportData.nt.NTUDPReportData;
import com.hongganju.communication.data.reportData.nt.NTVOIPReportData;
import com.pt.client.ClientInfoFromServer;
import com.pt.client.conf.LocalConf;
import com.pt.client.task.action.ActionUtil;
import com.pt.client.task.action.CDNNetWorkTaskAction;
import com.pt.client.task.action.CDNPageTaskAction;
import com.pt.client.task.action.CDNSingleUrlTaskAction;
import com.pt.client.task.action.DnsTestTaskAction;
import com.pt.client.task.action.FlvTaskAction;
import com.pt.client.task.action.LinkTestTaskAction;
import com.pt.client.task.action.NTDHCPAction;
import com.pt.client.task.action.NTFetionAction;
import com.pt.client.task.action.NTInterconnectAction;
import com.pt.client.task.action.NTMsnAction;
import com.pt.client.task.action.NTPOP3Action;
import com.pt.client.task.action.NTPPPoEAction;
import com.pt.client.task.action.NTPingTaskAction;
import com.pt.client.task.action.NTSMTPAction;
import com.pt.client.task.action.NTTCPAction;
import com.pt.client.task.action.NTTelnetAction;
import com.pt.client.task.action.NTThroughputAction;
import com.pt.client.task.action.NTTracerouteAction;
import com.pt.client.task.action.NTUDPAction;
import com.pt.client.task.action.NTVOIPAction;
import com.pt.client.task.action.NetWorkTaskAction;
import com.pt.client.task.action.PageTaskAction;
import com.pt.client.task.action.SingleUrlTaskAction;
import com.pt.client.task.action.TransactionTaskAction;

import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import lotusroots.algorithms.util.LogUtil;

import lotusroots.algorithms.common.Pair;

import org.apache.log4j.Logger;

public class DealTasks implements Runnable {
	static Logger logger = Logger.getLogger(DealTasks.class);

	/**
	 * Shared with whatever calls enqueue; TaskQueue locks on itself, so this class takes no lock
	 * of its own.
	 */
	volatile TaskQueue tasks;
	/**
	 * Filled only by run(); getFinishedTasks hands out this same queue, and the concurrent
	 * implementation lets another thread drain it while results are being added.
	 */
	Queue<Object> finishedTasks = new ConcurrentLinkedQueue<Object>();
	LocalConf conf;
	ClientInfoFromServer serverinfo;
	/**
	 * Optional; volatile so a setter call from another thread is seen by the running loop, which
	 * checks for null before each notification.
	 */
	volatile ITaskStatusObserver observer;
	/**
	 * Read by both the loop and the watchdog. Neither stops mid-step: the loop finishes its
	 * current task first, and the watchdog may take up to a minute to see the flag.
	 */
	volatile boolean isNeedClose = false;
	/**
	 * Heartbeat in epoch milliseconds, written only at the top of each loop pass. Everything
	 * between two passes counts against the 30-minute limit: the network-speed wait, the task
	 * itself and the interval sleep.
	 */
	volatile long lastTime=System.currentTimeMillis();

	/**
	 * Must be set before run(); otherwise the speed check throws, the inner catch logs it, and the
	 * polled task is lost.
	 */
	AskForTasks askForTasks;

	public void setAskForTasks(AskForTasks askForTasks) {
		this.askForTasks = askForTasks;
	}

	public void setObserver(ITaskStatusObserver observer) {
		this.observer = observer;
	}

	public DealTasks(TaskQueue tasks, LocalConf conf,
			ClientInfoFromServer serverinfo) {
		this.tasks = tasks;
		this.conf = conf;
		this.serverinfo = serverinfo;
		// watchdog: exits the process when a task runs longer than 30 minutes
		Thread t=new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(!isNeedClose){
					// Example: with lastTime at 0 and the clock at 1,800,001 ms, the gap exceeds
					// 30*60*1000 = 1,800,000 and the process exits. The check runs once a minute,
					// so the exit can come up to about a minute after the limit passes.
					if(System.currentTimeMillis()-lastTime>30*60*1000){
						logger.error("DealTasks check thread found task exec timeout, just exit.");
						Runtime.getRuntime().exit(-1);
					}
					try{
						Thread.sleep(60*1000);
					}catch (Exception e){}
				}
			}
		});
		// Started from the constructor, so the clock runs from construction: if run() does not
		// begin within 30 minutes, the process exits.
		t.start();
	}

	public Queue<Object> getFinishedTasks() {
		return finishedTasks;
	}

	public void close() {
		// Only sets the flag; the loop sees it at the start of its next pass, after any task in
		// progress completes.
		isNeedClose = true;
	}

	/**
	 * The unchecked casts below treat each List result as the report type of the matching NT task.
	 */
	@SuppressWarnings("unchecked")
	public void run() {
		while (!isNeedClose) {
			lastTime=System.currentTimeMillis();
			try {
				// Instant tasks come out first; the Pair value is the enqueue time in epoch
				// milliseconds.
				Pair<PeerNewTask, Long> t = tasks.poll();
				if (t != null) {
					Object finishObj = null;
					try {
						Object taskObj = t.getKey().getTask();
						// Taken before the network-speed wait, so both the logged time used and
						// the start time stamped on ReportDataBase results include that wait.
						long startTime = new Date().getTime();
						if (taskObj instanceof TestTaskBase) {
							// Queue wait example: a task enqueued at 1,000,000 ms and started at
							// 1,004,500 ms logs 4.5 seconds.
							logger.info(new StringBuilder("start a task(id=")
									.append(((TestTaskBase) taskObj).getTaskDefinitionID())
											.append(",")
									.append(taskObj.getClass().getSimpleName())
									.append("), wait in queue: ")
									.append(((startTime - t.getValue()) / 1000.0f))
									.toString());
							if(logger.isDebugEnabled()){
								logger.debug(LogUtil.toString(taskObj)); 
							}
						}
						// Blocks in one-minute steps until the speed is acceptable. lastTime is
						// not refreshed here, so a slow spell longer than 30 minutes makes the
						// watchdog end the process.
						while(!askForTasks.cheeckNetworkSpeed()){
							logger.info("net work speed is slow, just sleep and check again in 1m.");
							Thread.sleep(1000*60);
						}
						logger.info("net work speed is normal. continue to exec task.");
						// The first matching instanceof wins, so a task type that extends another
						// listed type must come before it. Some actions are entered through
						// proceed() and others through start(); getResp() is read right after
						// either call, and the NT actions also receive serverinfo.
						if (taskObj instanceof DNSTestTask) {
							DnsTestTaskAction action = new DnsTestTaskAction(
									(DNSTestTask) taskObj);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof LinkTestTask) {
							LinkTestTaskAction action = new LinkTestTaskAction(
									(LinkTestTask) taskObj);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof NetTestTask) {
							NetWorkTaskAction action = new NetWorkTaskAction(
									(NetTestTask) taskObj);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof TransactionTestTask) {
							TransactionTaskAction action = new TransactionTaskAction(
									(TransactionTestTask) taskObj);
							action.start();
							finishObj = action.getResp();
						} else if (taskObj instanceof SingleURLTestTask) {
							SingleUrlTaskAction action = new SingleUrlTaskAction(
									(SingleURLTestTask) taskObj);
							action.start();
							finishObj = action.getResp();
						} else if (taskObj instanceof PageTestTask) {
							PageTaskAction action = new PageTaskAction(
									(PageTestTask) taskObj);
							action.start();
							finishObj = action.getResp();
						} else if (taskObj instanceof CDNNetTestTask) {
							CDNNetWorkTaskAction action = new CDNNetWorkTaskAction(
									(CDNNetTestTask) taskObj);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof CDNSingleURLTestTask) {
							CDNSingleUrlTaskAction action = new CDNSingleUrlTaskAction(
									(CDNSingleURLTestTask) taskObj);
							action.start();
							finishObj = action.getResp();
						} else if (taskObj instanceof CDNPageTestTask) {
							CDNPageTaskAction action = new CDNPageTaskAction(
									(CDNPageTestTask) taskObj);
							action.start();
							finishObj = action.getResp();
						} else if (taskObj instanceof FlvTestTask) {
							FlvTaskAction action = new FlvTaskAction(
									(FlvTestTask) taskObj);
							action.start();
							finishObj = action.getResp();
						}

						else if (taskObj instanceof NTPingTask) {
							NTPingTaskAction action = new NTPingTaskAction(
									(NTPingTask) taskObj, serverinfo);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof NTTCPTask) {
							NTTCPAction action = new NTTCPAction(
									(NTTCPTask) taskObj, serverinfo);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof NTUDPTask) {
							NTUDPAction action = new NTUDPAction(
									(NTUDPTask) taskObj, serverinfo);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof NTTraceRouteTask) {
							NTTracerouteAction action = new NTTracerouteAction(
									(NTTraceRouteTask) taskObj, serverinfo);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof NTThroughputTask) {
							NTThroughputAction action = new NTThroughputAction(
									(NTThroughputTask) taskObj, serverinfo);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof NTPOP3Task) {
							NTPOP3Action action = new NTPOP3Action(
									(NTPOP3Task) taskObj, serverinfo);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof NTSMTPTask) {
							NTSMTPAction action = new NTSMTPAction(
									(NTSMTPTask) taskObj, serverinfo);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof NTVOIPTask) {
							NTVOIPAction action = new NTVOIPAction(
									(NTVOIPTask) taskObj, serverinfo);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof NTPPPoETask) {
							NTPPPoEAction action = new NTPPPoEAction(
									(NTPPPoETask) taskObj, serverinfo);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof NTDHCPTask) {
							NTDHCPAction action = new NTDHCPAction(
									(NTDHCPTask) taskObj, serverinfo);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof NTMSNTask) {
							NTMsnAction action = new NTMsnAction(
									(NTMSNTask) taskObj, serverinfo);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof NTFetionTask) {
							NTFetionAction action = new NTFetionAction(
									(NTFetionTask) taskObj, serverinfo);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof NTInterconnectTask) {
							NTInterconnectAction action = new NTInterconnectAction(
									(NTInterconnectTask) taskObj, serverinfo);
							action.proceed();
							finishObj = action.getResp();
						} else if (taskObj instanceof NTTelnetTask) {
							NTTelnetAction action = new NTTelnetAction(
									(NTTelnetTask) taskObj, serverinfo);
							action.proceed();
							finishObj = action.getResp();
						} else {
							logger.error(new StringBuilder("task not recognized! task=")
											.append(taskObj).toString());
							// continue skips the result queue, the observer call and the interval
							// sleep, so the next task is taken at once.
							continue;
						}
						
						// A null result is likewise discarded without counting or sleeping.
						if (finishObj == null) {
							continue;
						} else if (finishObj instanceof List) {
							// Only these seven NT types return lists. Any other List result is
							// queued as it stands, without fillData.
							if (taskObj instanceof NTPingTask) {
								NTPingTask task = (NTPingTask) taskObj;
								List<NTPingReportData> ntps = (List<NTPingReportData>) finishObj;
								for (NTPingReportData ntp : ntps) {
									ActionUtil.fillData(task, ntp, conf);
								}
							} else if (taskObj instanceof NTTCPTask) {
								NTTCPTask task = (NTTCPTask) taskObj;
								List<NTTCPReportData> ntps = (List<NTTCPReportData>) finishObj;
								for (NTTCPReportData ntp : ntps) {
									ActionUtil.fillData(task, ntp, conf);
								}
							} else if (taskObj instanceof NTUDPTask) {
								NTUDPTask task = (NTUDPTask) taskObj;
								List<NTUDPReportData> ntps = (List<NTUDPReportData>) finishObj;
								for (NTUDPReportData ntp : ntps) {
									ActionUtil.fillData(task, ntp, conf);
								}
							} else if (taskObj instanceof NTTraceRouteTask) {
								NTTraceRouteTask task = (NTTraceRouteTask) taskObj;
								List<NTTracerouteReportData> ntps = (List<NTTracerouteReportData>) finishObj;
								for (NTTracerouteReportData ntp : ntps) {
									ActionUtil.fillData(task, ntp, conf);
								}
							} else if (taskObj instanceof NTThroughputTask) {
								NTThroughputTask task = (NTThroughputTask) taskObj;
								List<NTThroughputReportData> ntps = (List<NTThroughputReportData>) finishObj;
								for (NTThroughputReportData ntp : ntps) {
									ActionUtil.fillData(task, ntp, conf);
								}
							} else if (taskObj instanceof NTVOIPTask) {
								NTVOIPTask task = (NTVOIPTask) taskObj;
								List<NTVOIPReportData> ntps = (List<NTVOIPReportData>) finishObj;
								for (NTVOIPReportData ntp : ntps) {
									ActionUtil.fillData(task, ntp, conf);
								}
							} else if (taskObj instanceof NTTelnetTask) {
								NTTelnetTask task = (NTTelnetTask) taskObj;
								List<NTTelnetReportData> ntps = (List<NTTelnetReportData>) finishObj;
								for (NTTelnetReportData ntp : ntps) {
									ActionUtil.fillData(task, ntp, conf);
								}
							}
						} else if(finishObj instanceof ReportDataRoot && taskObj instanceof TaskControl){
							TaskControl task = (TaskControl) taskObj;
							ReportDataRoot ntp = (ReportDataRoot) finishObj;
							ActionUtil.fillData(task, ntp, conf);
						}else if (finishObj instanceof ReportDataBase) {
							ReportDataBase resp = (ReportDataBase) finishObj;
							// Casts the task to TestTaskBase; any other task type throws
							// ClassCastException, which the inner catch logs, and the result is
							// not queued.
							ActionUtil.fillData(
									(TestTaskBase) t.getKey().getTask(), resp, conf);
							// Stored as the decimal string of epoch milliseconds, for example
							// "1004500".
							resp.setStartTime(new StringBuilder().append(startTime).toString());
						}

						finishedTasks.add(finishObj);
						if (observer != null) {
							// Reports one finished task per queued result.
							observer.finishedTaskCount(1);
						}
						// The remaining count is read from the shared queue at log time and may
						// already include newly enqueued tasks.
						logger.info(new StringBuilder("end a task, timeused: ")
								.append(
										((System.currentTimeMillis() - startTime) / 1000.0f))
								.append(", remain ").append(tasks.size())
								.toString());
						if (logger.isDebugEnabled()) {
							logger.debug(new StringBuilder("task result: ").append(
									lotusroots.algorithms.util.LogUtil.toString(finishObj)).toString());
						}

						// The task interval is in seconds: a value of 5 gives a 5000 ms pause
						// after each queued result, and this pause counts toward the watchdog
						// limit.
						Thread.sleep(conf.getTaskInterval() * 1000);
					} catch (Exception e) {
						// An exception from one task is logged and the loop moves on; that task is
						// not retried.
						logger.error("dealtask error: ", e);
					}
				}
				// Checked after every pass, including right after a task, so an empty queue adds 2
				// s on top of the interval sleep.
				if (tasks.isEmpty()) {
					if (logger.isInfoEnabled()) {
						logger
								.info("no task for exec, just wait for 2 second to continue.");
					}
					Thread.sleep(2000);
				}
			} catch (Exception e) {
				// Also catches InterruptedException from the idle sleep, so interrupting this
				// thread does not stop it; only close() does.
				logger.error("dealtask error: ", e);
			}
		}
	}
}

/*
 * Runs one UDP echo test against a target. It checks the address and the task, converts the task's
 * seconds to ms, and starts a listener thread and a sender on one socket. After sending it waits 5
 * s for late acks, then stops the listener, closes the socket and derives loss, throughput, delay
 * and delay variation from what came back. The caller's task is put back into seconds in the
 * finally block whether the run succeeds or fails.
 */
package com.pt.nt.probe.udp;

import com.hongganju.communication.data.peerTask.nt.NTTaskBase;
import com.hongganju.communication.data.peerTask.nt.NTUDPTask;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.hongganju.communication.data.reportData.nt.NTUDPReportData;
import com.pt.nt.probe.NTConfig;
import com.pt.nt.probe.NTProbeUtils;
import com.pt.nt.probe.common.NTUtil;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

public class NTUDPProbe {

	
	private NTUDPListener listener;
	private NTUDPTask task;
	/**
	 * Length of the sending phase in ms, taken from the span between start and the sender's end
	 * time.
	 */
	private int testTime;   // test once, ms

	public int getTestTime() {
		return testTime;
	}


	// execute a test upd once, the task is specified, and then put the
		// result into NTReportDataBase obj
		// One target at a time: the action runs this probe on several threads with one task
		// object, and listener, task and testTime are per run.
		public synchronized NTUDPReportData runTest(NTUDPTask tk, String ip)
		{
			/////////////test if the ip is valid//////////////////////////
			NTUDPReportData report = new NTUDPReportData();
			// A null result means the address could not be turned into an IP, and the test fails
			// before anything is sent.
			String targetIp=NTUtil.transferIP(ip);
			if(targetIp==null)
			{
				report.setTestResult(NTReportDataBase.TEST_FAIL);
	            report.setErrorDescription(ip +" is unkown address. " );
				return report;
				
			}
			////////////////////////////////////////////////////////////
			
			report.setTargetPeerIp(targetIp);
			report.setSendPackage(0);
			this.task=tk;

			boolean isValid = validTask(tk, report);
			if (!isValid) {
				System.out.println(report.getErrorDescription());
				return report;
			}
		  
		     // Mutates the caller's task in place: Timeout and TestTime go from seconds to ms until
		     // the finally block below puts the seconds back.
		     Integer oldTimeout = tk.getTimeout();
		     Integer oldTestTime = tk.getTestTime();
		     tk.setTimeout(tk.getTimeout()*1000);  //s transfer to ms
		     tk.setTestTime(tk.getTestTime()*1000);

		     // TestTime 0 asks for an inferred limit, e.g. 30 packets with a 3 s timeout give 30 *
		     // 3000 + 5000 = 95000 ms.
		     if(tk.getTestTime()==0)   //inferred testtime 
		     {
		    	Integer testTime= tk.getPackageNumber()*tk.getTimeout()+5000;
		    	tk.setTestTime(testTime);
		     }
			
			long start =0, end=0;
			NTUDPSender sender=null;
			DatagramSocket dataSocket = null;
			try {
				dataSocket = new DatagramSocket();
				System.out.println(dataSocket.getLocalPort() + " is socket port");
				// The 5 s receive timeout lets the listener loop wake up and check its stop
				// conditions.
				dataSocket.setSoTimeout(5000);
				this.listener = new NTUDPListener(tk, ip, dataSocket);
				// The listener starts before the sender so that no early reply is missed.
				listener.start();
				start = System.nanoTime();
			    sender = new NTUDPSender(tk, ip, report, dataSocket);
				boolean ret = sender.sender();
				end = sender.endTestTime;
				// Dividing by 1,000,000 turns the nanoTime difference into ms.
				testTime=(int) ((end-start)/1000000);
				if (!ret) {
					report.setTestResult(NTReportDataBase.TEST_FAIL);
					report.setErrorCode("10");
					report.setErrorDescription("network error during the test");
				}
				
				// wait for the remaining acks
				Thread.sleep(5000);
			}
			catch (Exception e) {

				e.printStackTrace();
				// The finally block still runs before this return, so the report leaves with
				// whatever statistics it can fill.
				return report;
			}finally{
				// The socket is closed only after the stop flag is set, so the listener's receive
				// ends with an error and the join below can return.
				if(listener!=null&&!listener.isDone()){
					listener.stopThread();
				}
				// Closing the socket ends a receive still waiting; once the listener has ended, its
				// delays and counts are read below.
				if(dataSocket!=null)
					dataSocket.close();
				try {
					if(listener!=null)
						listener.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				// The seconds values are restored before the statistics are computed, and
				// PackageSize is never converted, so it can still be used here.
				tk.setTimeout(oldTimeout);
				tk.setTestTime(oldTestTime);
			    if(sender!=null)
			    { 
			      if(listener!=null)
			      {
			    	//calculate throughput ,Kbytes/s
			    	report.setSendPackage(sender.getSendPackages());
			    	// Bytes sent divided by twice the elapsed ms, and the elapsed time includes
			    	// the 5 s wait; e.g. 2 bytes * 30 packets / (2.0 * 10000) = 0.003.
			    	float throughput= (float)(tk.getPackageSize()*report.getSendPackage()/(2.0*TimeUtils.delayInMillSeconds(start)));
			    	report.setThroughput(throughput);
			        //calculate delays
	                int[] delays = listener.getDelays();
			        processDelay( delays,  report, sender,listener);
				    // Loss ratio is lost over sent, e.g. 3 lost of 30 sent gives 0.1; it is
				    // skipped when nothing was sent, so there is no division by zero.
				    if(report.getSendPackage()!=null&&!report.getSendPackage().equals(0))
			        report.setAvgLoss((float)report.getLostPackage()/report.getSendPackage());
			        
			        report.setOutOfOrderPackages(listener.getOutofOrderPackets());
			      }
			    }
				
			}

			return report;
		}
	
		
	
		// 处理收到的时延数据
		private void processDelay(int[] delays, NTUDPReportData report,  NTUDPSender sender, NTUDPListener listener)
		{
			// Only IDs with a recorded reply count; slots still at -1 are left out.
			List<Integer> delayList = new ArrayList<Integer>();
			for (int i = 0; i < delays.length; i++) {
				if (delays[i] != -1) {
					delayList.add(delays[i]);
				}
			}

			// With no replies at all, the result is a timeout and every sent packet counts as
			// lost.
			if (delayList.size() == 0) {
				report.setTestResult(NTReportDataBase.TEST_TIMEOUT);
				if(sender!=null)
		           report.setLostPackage((sender.getSendPackages()));
				report.setErrorDescription("超时退出");
			}else
			{
				report.setTestResult(NTReportDataBase.TEST_SUCCESS);	
				if(sender!=null)
			       {if(listener!=null){
			    	   // Lost is sent minus the listener's ack count, e.g. 30 sent and 27 acked
			    	   // gives 3.
			    	   report.setLostPackage((sender.getSendPackages()-listener.getCount()));
			        }
			        else
			    	   report.setLostPackage((sender.getSendPackages()-delayList.size()));
			     }
			}
			
			// The returned array is read as average, minimum, maximum and standard deviation, in
			// that order.
			float[] delayArray = NTProbeUtils.processDelays(delayList);

			report.setAvgDelay(delayArray[0]);
			report.setMinDelay(delayArray[1]);
			report.setMaxDelay(delayArray[2]);
			report.setSTDDelay(delayArray[3]);

			// 计算delay variation
			float[] varationsArray = NTProbeUtils.processVarations(delayList);
			report.setAvgDelayVaration(varationsArray[0]);
			report.setMinDelayVaration(varationsArray[1]);
			report.setMaxDelayVaration(varationsArray[2]);
			report.setSTDDelayVaration(varationsArray[3]);

		}
		
		
		public boolean validTask(NTTaskBase task,NTReportDataBase report)
		{
			// test parameters
			boolean isValid = true;
			// A null task also fails the instanceof check, so both errors are added before
			// returning.
			if (task == null) {
				report.setTestResult(NTReportDataBase.TEST_FAIL);
				NTProbeUtils.addError(report, "task不能为空");
				isValid = false;
			}

			if (!(task instanceof NTUDPTask)) {
				report.setTestResult(NTReportDataBase.TEST_FAIL);
				NTProbeUtils.addError(report, "Task类型必须为NTUDPTask");
				isValid = false;
			}
			if (!isValid) {
				return isValid;
			}
			NTUDPTask tk = (NTUDPTask) task;
 
			
			NTProbeUtils.valid_parameter(tk.getPackageNumber(), 1, 2000,
					report, "task的packageNumber");

			NTProbeUtils.valid_parameter(tk.getSendInternal(), 20, 100000,
					report, "task的SendInternal");
			NTProbeUtils.valid_parameter(tk.getPackageSize(), 1, 1400,
					report, "task的PackageSize");
			NTProbeUtils.valid_parameter(tk.getTimeout(), 1, 100,report, "task的Timemout");
			// The range starts at 0 because TestTime 0 means the inferred limit in runTest.
			NTProbeUtils.valid_parameter(tk.getTestTime(), 0, 100,report, "task的TestTime");
			NTProbeUtils.valid_parameter(tk.getPort(), 1, 65535,report, "task的Port");
            int Lisener_Port= NTConfig.UDPPort;
			// The listener port from NTConfig is range-checked as well, although this probe opens
			// its socket on an ephemeral port.
			NTProbeUtils.valid_parameter(Lisener_Port, 1, 65535,report, "task的Lisener_Port");
			
			// The range checks report failure only through the report's test result, so it is read
			// back here to decide validity.
			if(report.getTestResult()!=null&&report.getTestResult()==NTReportDataBase.TEST_FAIL)
			{
				return false;
			}
			return isValid;

		}


		public static void main(String[] args) throws Exception
		{
			NTUDPTask task = new NTUDPTask();
			// TestTime 0 exercises the inferred test-time path.
			task.setTestTime(0);   // in seconds
			task.setTimeout(3);
			task.setPort(5555);
			task.setSendInternal(20);
			task.setPackageNumber(30);
			task.setTaskInstanceID("2423");
			task.setPackageSize(2);

			NTUDPProbe probe = new NTUDPProbe();

			NTUDPReportData data = probe.runTest(task, "192.168.1.100");
			System.out.println(data.getAvgDelay());
			System.out.println(data.getAvgLoss());
			System.out.println("ok");
		}
}

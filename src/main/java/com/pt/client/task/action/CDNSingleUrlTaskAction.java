/*
 * Runs one timed HTTP download of the task's URL and turns the outcome into a
 * CDNSingleURLReportData. start creates the report marked OK. proceed sets up a downloader from
 * the task's host, header, authentication and redirect settings, starts the download on its own
 * thread and polls it against the task's timeout, and may start a second thread that samples
 * throughput. Afterwards the report is filled from the downloaded data and checked against the
 * task's text patterns. The listener, the sampler and the polling loop share one GoodSpeedTest,
 * and both threads write into resp.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.CDNSingleURLTestTask;
import com.hongganju.communication.data.reportData.CDNSingleURLReportData;
import com.pt.client.conf.ErrorCodeDef;
import com.pt.client.net.tool.DnsServers;
import com.pt.http.DataCollector;
import com.pt.http.HostSetting;
import com.pt.http.TimeCollector;
import com.pt.http.download.DownloadUrl;
import com.pt.http.download.DownloadedData;
import com.pt.http.download.EnumDataType;
import com.pt.http.download.HttpDownLoader;
import com.pt.http.download.HttpDownLoaderImpl;
import com.pt.http.download.HttpUtil;
import com.pt.http.download.IHttpDownloadEventListener;

import java.net.URL;
import java.util.List;

import lotusroots.algorithms.common.Pair;

import org.apache.log4j.Logger;

public class CDNSingleUrlTaskAction {
	
	static Logger logger = Logger.getLogger(CDNSingleUrlTaskAction.class);
	
	CDNSingleURLTestTask task;
	/**
	 * Null until start runs, so getResp returns null before then.
	 */
	CDNSingleURLReportData resp;
	
	public CDNSingleUrlTaskAction(CDNSingleURLTestTask task){
		this.task = task;
	}
	
	/**
	 * The report must exist before proceed, since proceed and its sampler thread write into it;
	 * CDNActionUtil.fillDataUrlTest then adds data from the task, and any exception from proceed
	 * skips that step and reaches the caller.
	 */
	public void start() throws Exception{
		resp = new CDNSingleURLReportData();
		resp.setErrorCode(ErrorCodeDef.OK);
		
		this.proceed();
		
		CDNActionUtil.fillDataUrlTest(task, resp);
	}
	
	
    private void proceed() throws Exception{

    	//CustomHostFile 
    	HostSetting.clear();
    	// HostSetting is cleared first, so host entries from an earlier task do not carry over
    	// into this one.
    	if (task.getCustomHostFile()!=null){
    		List<Pair<String, String>> hosts = CDNActionUtil.split(task.getCustomHostFile(), " ");
    		for (Pair<String, String> h:hosts){
    			// Each split pair is added as (value, key), the reverse of the order used for the
    			// custom headers below.
    			HostSetting.add( h.getValue(), h.getKey());
    		}
    	}

		// A malformed URL throws here, before any thread is started.
		URL orgurl = new URL(task.getURL());
		resp.setCname(DnsServers.getCnames(orgurl.getHost()));
		
		final DownloadUrl du = new DownloadUrl(task.getURL());
		final HttpDownLoader d = new HttpDownLoaderImpl();
		HttpUtil.mockFireFox(d); 

		d.setIsAutoRedirect(true);
		// With no retries, a failed download is reported as it happened.
		d.setMaxRetryTimes(0);
		d.setMaxKeepByteLen(500000);
		
		if (task.getRedirectNum()!=null){
			// A non-numeric redirect count throws NumberFormatException; zero or negative values
			// leave the downloader's own limit unchanged.
			int reNum = Integer.valueOf(task.getRedirectNum());
			if (reNum>0){
				d.setMaxRedirectTimes(reNum);
			}
		}

		// Authentication is set only for a non-empty user name, and the password is passed through
		// as given, even if null.
		if (task.getHttpAuthUserName()!=null && task.getHttpAuthUserName().length() > 0){
			d.setUserAuthentication(task.getHttpAuthUserName(), task.getHttpAuthPassword());
		}
		
		//CustomHttpHeader 
		if (task.getCustomHttpHeader()!=null){
			List<Pair<String, String>> hs = CDNActionUtil.split(task.getCustomHttpHeader(), " ");
			for (Pair<String, String> h:hs){
				d.setRequestHeadParam( h.getKey(), h.getValue());
			}
		}
		
		//CustomUserAgent
		if (task.getCustomUserAgent()!=null){
			d.setRequestHeadParam("User-Agent", task.getCustomUserAgent());
		}
		
		if (task.getLanguage()!=null){
			d.setRequestHeadParam("Accept-Language", task.getLanguage());
		}
		
		final GoodSpeedTest speedTestData = new GoodSpeedTest();
		
		d.setDownloadEventListener(new IHttpDownloadEventListener() {

			@Override
			public void start(DownloadedData data, EnumDataType dataType) {
			}

			@Override
			public boolean redirect(DownloadUrl url) {
				return true;
			}

			@Override
			public void receive(DownloadedData data, byte[] buffer, int count) {
				// Runs on the download thread; the sampler reads this running total to work out
				// each interval's rate.
				speedTestData.downloadedByteNum += count;
			}

			@Override
			public void error(DownloadedData data, String hint) {
			}

			@Override
			public void complete(DownloadedData data) {
				speedTestData.finishedTime = System.currentTimeMillis();
				speedTestData.isFinished = true;
			}			
		});
		
		Thread checkSpeedThread = null;
		// Sampling runs only when ifInstant is exactly "true".
		if ("true".equals(task.getIfInstant())){
			
			if (task.getInterval()!=null && task.getInterval().length() > 0){
				// The interval is given in seconds, so "2" becomes 2000 ms; an absent or empty
				// value keeps the default of 5000 ms.
				speedTestData.intervalOfSample = Integer.valueOf(task.getInterval()) * 1000;
			}
			
			// An interval of "0" gives 0 here, so no sampler starts and only an error is logged.
			if (speedTestData.intervalOfSample > 0){
				checkSpeedThread = new Thread(new Runnable(){
					
					@Override
					public void run() {
						StringBuilder sbSpeed = new StringBuilder();
						StringBuilder sbCheckTime = new StringBuilder();
						// At most maxSampleCount samples are taken; with the defaults that is 24
						// samples 5 s apart, covering two minutes.
						int count = speedTestData.maxSampleCount;
						long lastBytes = 0;
						long lastTime = System.currentTimeMillis();
						while (count-- > 0 && ! speedTestData.isNeedStop && ! speedTestData.isFinished){
							try {
								Thread.sleep(speedTestData.intervalOfSample);
							} catch (Exception e1) {
							}
							
							long nowTime = System.currentTimeMillis();;
							// If the download completed during the sleep, its finish time is used,
							// so the last sample spans only the time spent downloading.
							if (speedTestData.isFinished){
								nowTime = speedTestData.finishedTime;
							}
							long nowBytes = speedTestData.downloadedByteNum;
							
							// Bytes per second over the last interval: 50000 new bytes in 2000 ms
							// gives 50000 * 1000 / 2000 = 25000.
							long speed = (nowBytes - lastBytes) * 1000 / (nowTime - lastTime);

							// Each value is followed by a comma, so two samples give strings such
							// as "25000,30000,".
							sbSpeed.append(speed).append(",");
							sbCheckTime.append(nowTime).append(",");

							lastBytes = nowBytes;
							lastTime = nowTime;
						}

						// Written once, after the loop ends because the samples ran out, the stop
						// flag was set or the download finished.
						resp.setInstantSpeed(sbSpeed.toString());
						resp.setInstantTime(sbCheckTime.toString());			
					}});
				checkSpeedThread.start();
			}else{
				logger.error("task.getInterval() can't be zero! taskid=" + task.getTaskDefinitionID());
			}
		}		

		// The collectors are reset before the download thread starts, so their figures cover only
		// this run.
		TimeCollector.reset();
		DataCollector.getInstance().reset();

		Thread t = new Thread(new Runnable(){
			
			@Override
			public void run() {
				try {
					d.download(du); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		
		t.start();
		
		// overTime is in seconds: "30" sets the deadline 30000 ms from now, and a non-numeric
		// value throws before the wait.
		long endTime = Integer.valueOf(task.getOverTime()) * 1000 + System.currentTimeMillis();
		// The calling thread checks the download thread every 100 ms until it ends or the deadline
		// passes.
		while (t.isAlive()){
			if (System.currentTimeMillis() > endTime){
				// On timeout the download thread is stopped, timing for that thread id is
				// collected with the partial data, and the report is marked TIME_OUT.
				t.stop();
				HttpDownLoaderImpl.collectTime(t.getId(), d.getData());
				resp.setErrorCode(ErrorCodeDef.TIME_OUT);
				resp.setErrorDescription("not finished in " + task.getOverTime() + " seconds.");
				break;
			}else{
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Tells the sampler to leave its loop after its current sleep.
		speedTestData.isNeedStop = true;
		
		DownloadedData data = d.getData();
		if (data.getError()!=null ){
			logger.error("download error", data.getError());
		}
		
		// Runs before the sampler is joined; the sampler writes only the instant speed and time
		// fields.
		CDNActionUtil.fillData(resp, data);
		
		if (checkSpeedThread!=null){
			// Waiting here makes sure the instant fields are set before proceed returns.
			checkSpeedThread.join();
		}
		
		// The text checks run only when text data exists; a found false text sets FALSE_TXT_ERROR,
		// and these codes replace any earlier one, including TIME_OUT.
		if (task.getFalseTXT()!=null && task.getFalseTXT().length()>0){
			if (data.getStrData()!=null&&data.getStrData().StrData!=null){
				if ( data.getStrData().StrData.indexOf(task.getFalseTXT()) >= 0){
					resp.setErrorCode(ErrorCodeDef.FALSE_TXT_ERROR);
				}
			}
		}
		// Checked last, so a missing true text wins when both checks fail.
		if (task.getTrueTXT()!=null && task.getTrueTXT().length()>0){
			if (data.getStrData()!=null&&data.getStrData().StrData!=null){
				if ( data.getStrData().StrData.indexOf(task.getTrueTXT()) < 0){
					resp.setErrorCode(ErrorCodeDef.TRUE_TXT_ERROR);
				}
			}
		}
    }

	public CDNSingleURLTestTask getTask() {
		return task;
	}

	public CDNSingleURLReportData getResp() {
		return resp;
	}

}

/*
 * Runs a single-URL HTTP test and fills a report from it. The task's host overrides, headers,
 * credentials and redirect limit are applied to a downloader, which then runs on its own thread
 * while the calling thread polls it against the task's time limit. When instant sampling is on, a
 * second thread reads the byte count and finish flag that the download listener writes into a
 * shared GoodSpeedTest, and it records per-interval speeds into resp. After the download, the
 * response body is checked for required and forbidden text. Call start before getResp; until then
 * resp is null.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.SingleURLTestTask;
import com.hongganju.communication.data.reportData.SingleURLReportData;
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

public class SingleUrlTaskAction {
	static Logger logger = Logger.getLogger(SingleUrlTaskAction.class);
	SingleURLTestTask task;
	SingleURLReportData resp;

	public SingleUrlTaskAction(SingleURLTestTask task) {
		this.task = task;
	}

	public void start() throws Exception {
		// A new report is built on every start call. Its error code starts as OK, and later steps
		// may replace it with a timeout or text error.
		resp = new SingleURLReportData();
		resp.setErrorCode(ErrorCodeDef.OK);
		proceed();
		// Runs only after proceed returns, so it sees the error code and data that proceed left in
		// resp.
		ActionUtil.fillDataUrlTest(task, resp);
	}

	private void proceed() throws Exception {
		// Host settings are reset before this task's pairs are added, so only those pairs are
		// added by this run.
		HostSetting.clear();
		if (task.getCustomHostFile() != null) {
			List<Pair<String, String>> hosts = ActionUtil.split(
					task.getCustomHostFile(), " ");
			for (Pair<String, String> h : hosts) {
				// The value of each pair is passed first and the key second, the reverse of the
				// header loop below.
				HostSetting.add(h.getValue(), h.getKey());
			}
		}

		// A malformed task URL throws here and ends start before any download begins.
		URL orgurl = new URL(task.getURL());
		resp.setCname(DnsServers.getCnames(orgurl.getHost()));

		final DownloadUrl du = new DownloadUrl(task.getURL());
		final HttpDownLoader d = new HttpDownLoaderImpl();
		HttpUtil.mockFireFox(d);
		d.setIsAutoRedirect(true);
		// No retries, automatic redirects, and at most 500000 bytes kept.
		d.setMaxRetryTimes(0);
		d.setMaxKeepByteLen(500000);
		if (task.getRedirectNum() != null) {
			// A non-numeric redirect count throws NumberFormatException. A count of zero or less
			// leaves the downloader's own redirect limit in place.
			int reNum = Integer.valueOf(task.getRedirectNum());
			if (reNum > 0) {
				d.setMaxRedirectTimes(reNum);
			}
		}
		// Authentication is set only for a non-empty user name, and the password is passed as
		// given.
		if (task.getHttpAuthUserName() != null
				&& task.getHttpAuthUserName().length() > 0) {
			d.setUserAuthentication(task.getHttpAuthUserName(),
					task.getHttpAuthPassword());
		}

		if (task.getCustomHttpHeader() != null) {
			List<Pair<String, String>> hs = ActionUtil.split(
					task.getCustomHttpHeader(), " ");
			for (Pair<String, String> h : hs) {
				d.setRequestHeadParam(h.getKey(), h.getValue());
			}
		}
		if (task.getCustomUserAgent() != null) {
			d.setRequestHeadParam("User-Agent", task.getCustomUserAgent());
		}
		if (task.getLanguage() != null) {
			d.setRequestHeadParam("Accept-Language", task.getLanguage());
		}

		// Shared across threads: the listener, running on the download thread, adds each chunk's
		// byte count and marks completion, and the sampler thread reads those values.
		final GoodSpeedTest speedTestData = new GoodSpeedTest();
		d.setDownloadEventListener(new IHttpDownloadEventListener() {
			@Override
			public void start(DownloadedData data, EnumDataType dataType) {

			}

			@Override
			public boolean redirect(DownloadUrl url) {
				// Every redirect is accepted.
				return true;
			}

			@Override
			public void receive(DownloadedData data, byte[] buffer, int count) {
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
		// Sampling runs only when the flag is exactly "true". The interval arrives in seconds and
		// is stored in milliseconds, so "2" becomes 2000.
		if ("true".equals(task.getIfInstant())) {
			// 即时下载速率
			if (task.getInterval() != null && task.getInterval().length() > 0) {
				speedTestData.intervalOfSample = Integer.valueOf(task
						.getInterval()) * 1000;
			}
			// With no interval given, the GoodSpeedTest default applies. If the interval is not
			// positive, only an error is logged and no speed lists are written.
			if (speedTestData.intervalOfSample > 0) {
				checkSpeedThread = new Thread(new Runnable() {
					@Override
					public void run() {
						StringBuilder sbSpeed = new StringBuilder();
						StringBuilder sbCheckTime = new StringBuilder();
						// The loop stops after maxSampleCount samples, after the main thread sets
						// isNeedStop, or after completion.
						int count = speedTestData.maxSampleCount;
						long lastBytes = 0;
						long lastTime = System.currentTimeMillis();
						while (count-- > 0 && !speedTestData.isNeedStop
								&& !speedTestData.isFinished) {
							try {
								Thread.sleep(speedTestData.intervalOfSample);
							} catch (Exception e1) {
							}
							long nowTime = System.currentTimeMillis();
							// Once the download has finished, its finish time closes the last
							// interval instead of the wake-up time.
							if (speedTestData.isFinished) {
								nowTime = speedTestData.finishedTime;
							}
							long nowBytes = speedTestData.downloadedByteNum;
							// Bytes per second over the interval. For example, 250000 new bytes
							// over 2000 ms gives 250000*1000/2000 = 125000.
							long speed = (nowBytes - lastBytes) * 1000
									/ (nowTime - lastTime);
							// Both lists end with a trailing comma, and their entries match by
							// position.
							sbSpeed.append(speed).append(",");
							sbCheckTime.append(nowTime).append(",");
							lastBytes = nowBytes;
							lastTime = nowTime;
						}
						// Written once, when sampling ends. The main thread joins this thread
						// before proceed returns.
						SingleUrlTaskAction.this.resp.setInstantSpeed(sbSpeed
								.toString());
						SingleUrlTaskAction.this.resp.setInstantTime(sbCheckTime
								.toString());
					}
				});
				checkSpeedThread.start();
			} else {
				logger.error("task.getInterval() can't be zero! taskid="
						+ task.getTaskDefinitionID());
			}
		}

		TimeCollector.reset();
		DataCollector.getInstance().reset();
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					d.download(du);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
		// The deadline in milliseconds comes from the task's limit in seconds: 30 gives now +
		// 30000. A non-numeric limit throws here.
		long endTime = Integer.valueOf(task.getOverTime()) * 1000 + System.currentTimeMillis();
		// wait for the download, stopping it once the task's time limit is exceeded
		while (t.isAlive()) {
			// Checked every 100 ms. When the deadline passes, the download thread is stopped,
			// timing is collected for its thread id from the partial data, and the result is
			// reported as TIME_OUT.
			if (System.currentTimeMillis() > endTime) {
				t.stop();
				HttpDownLoaderImpl.collectTime(t.getId(), d.getData());
				resp.setErrorDescription("not finished in " + task.getOverTime() + " seconds.");
				resp.setErrorCode(ErrorCodeDef.TIME_OUT);
				break;
			}
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Makes the sampler leave its loop at its next check.
		speedTestData.isNeedStop = true;

		DownloadedData data = d.getData();
		// A download error is only logged here.
		if (data.getError() != null) {
			logger.error("download error", data.getError());
		}
		ActionUtil.fillData(resp, data);

		if (checkSpeedThread != null) {
			checkSpeedThread.join();
		}

		// The text checks run last, so they overwrite any earlier code, TIME_OUT included. If both
		// checks fail, TRUE_TXT_ERROR remains because it is set second. Neither check applies when
		// no body string exists.
		if (task.getFalseTXT() != null && task.getFalseTXT().length() > 0
				&& data.getStrData() != null
				&& data.getStrData().StrData != null
				&& data.getStrData().StrData.indexOf(task.getFalseTXT()) >= 0) {
			// 不应该包含关键字
			resp.setErrorCode(ErrorCodeDef.FALSE_TXT_ERROR);
		}
		if (task.getTrueTXT() != null && task.getTrueTXT().length() > 0
				&& data.getStrData() != null
				&& data.getStrData().StrData != null
				&& data.getStrData().StrData.indexOf(task.getTrueTXT()) < 0) {
			// 应该包含关键字
			resp.setErrorCode(ErrorCodeDef.TRUE_TXT_ERROR);
		}
	}

	public SingleURLTestTask getTask() {
		return task;
	}

	public SingleURLReportData getResp() {
		return resp;
	}
}

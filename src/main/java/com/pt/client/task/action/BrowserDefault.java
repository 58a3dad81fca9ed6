/*
 * Runs a timed page-load test and turns the result into a report. Each entry point builds a
 * DownloadSetting from the task's string fields and resets the global TimeCollector and
 * DataCollector. It then loads the URL in a Browser on a worker thread while the calling thread
 * polls against an overall deadline. Afterwards it gathers every downloaded resource from the
 * browser, its jump chain and its iframe browsers into the report. The CDN and plain page variants
 * follow the same steps, differing only in report type, helper class and the Ajax switch.
 */
package com.pt.client.task.action;

import com.hongganju.communication.data.peerTask.CDNPageTestTask;
import com.hongganju.communication.data.peerTask.PageTestTask;
import com.hongganju.communication.data.reportData.CDNPageReportData;
import com.hongganju.communication.data.reportData.PageItem;
import com.hongganju.communication.data.reportData.PageReportData;
import com.pt.client.conf.ErrorCodeDef;
import com.pt.http.DataCollector;
import com.pt.http.TimeCollector;
import com.pt.http.download.DownloadedData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lotusroots.algorithms.advance.StringUtil;
import lotusroots.algorithms.common.Pair;
import lotusroots.browser.Browser;
import lotusroots.browser.DownloadSetting;

public class BrowserDefault {
    /**
     * Shared between the worker thread, which records the start and end of navigation in nanoTime,
     * and the caller, which reads it after the wait loop and overwrites endTime itself on timeout.
     */
    private static class BrowserResult {
        public long startTime;
        public long endTime;
        public boolean ret;
    }

    /**
     * Fills resp in place. A timeout sets TIME_OUT but does not return early, so the report is
     * still built from whatever was downloaded before the browser was stopped.
     */
    public static void dealCDNPageTask(final CDNPageTestTask task, CDNPageReportData resp) {
        DownloadSetting setting = new DownloadSetting();
        setting.setMaxKeepBytes(500000);
        // Task numbers arrive as strings; Integer.valueOf throws NumberFormatException on
        // non-numeric text, and zero or negative values leave the setting's default in place.
        if (task.getRedirectNum() != null) {
            int reNum = Integer.valueOf(task.getRedirectNum());
            if (reNum > 0)
                setting.setAutoRedirectMaxTimes(reNum);
        }
        if (task.getHttpAuthUserName() != null && task.getHttpAuthUserName().length() > 0) {
            setting.setUser(task.getHttpAuthUserName());
            setting.setPasswrod(task.getHttpAuthPassword());
        }
        if (task.getCustomHttpHeader() != null) {
            // The header string is cut into key/value pairs by CDNActionUtil.split using a space
            // separator, and each pair is sent as a request header.
            List<Pair<String, String>> hs = CDNActionUtil.split(task.getCustomHttpHeader(), " ");
            for (Pair<String, String> h : hs)
                setting.addHeadParam(h.getKey(), h.getValue());
        }
        if (task.getCustomUserAgent() != null)
            setting.addHeadParam("User-Agent", task.getCustomUserAgent());
        if (task.getLanguage() != null)
            setting.addHeadParam("Accept-Language", task.getLanguage());
        if (task.getSubsequentNum() != null) {
            int maxThreadCount = Integer.valueOf(task.getSubsequentNum());
            if (maxThreadCount > 0)
                setting.setMaxDownloadThread(maxThreadCount);
        }
        if (task.getIncludeUrlList() != null) {
            // One URL per line; trim also drops a trailing carriage return, and blank lines are
            // skipped.
            for (String url : task.getIncludeUrlList().split("\n")) {
                url = url.trim();
                if (url.isEmpty() == false)
                    setting.addIncludeUrl(url);
            }
        }
        if (task.getExcludeUrlList() != null) {
            for (String url : task.getExcludeUrlList().split("\n")) {
                url = url.trim();
                if (url.isEmpty() == false)
                    setting.addExcludeUrl(url);
            }
        }
        if ("true".equalsIgnoreCase(task.getOnlyBase())) {
            setting.setNotRenderPage(true);
        }
        if (StringUtil.isEmpty(task.getOverTimeSingle()) == false) {
            // Per-request timeout is given in seconds, so "5" becomes 5000 ms.
            setting.setTimeout(Integer.valueOf(task.getOverTimeSingle()) * 1000);
        }
        // Reset before the Browser is created so the collectors hold data from this task only.
        TimeCollector.reset();
        DataCollector.getInstance().reset();
        final Browser b = new Browser(setting);
        b.setEnableJs(true);
        b.setEnableAjax(true);
        b.setEnableCss(true);
        b.setEnableImg(true);
        b.setEnableIframe(true);
        final BrowserResult bresult = new BrowserResult();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                bresult.startTime = System.nanoTime();
                bresult.ret = b.navigator(task.getURL());
                bresult.endTime = System.nanoTime();
            }
        });
        t.start();
        // Overall deadline in wall-clock milliseconds, separate from the per-request timeout: an
        // overTime of "30" gives now + 30000.
        long endTime = Integer.valueOf(task.getOverTime()) * 1000 + System.currentTimeMillis();
        // Checks every 30 ms. Past the deadline it stamps endTime, stops both the browser and the
        // thread, and marks the report as timed out.
        while (t.isAlive()) {
            if (System.currentTimeMillis() > endTime) {
                bresult.endTime = System.nanoTime();
                b.stop();
                t.stop();
                resp.setURL(task.getURL());
                resp.setErrorCode(ErrorCodeDef.TIME_OUT);
                break;
            } else {
                try {
                    Thread.sleep(30);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Called on the normal path as well, so the browser is halted whether or not the deadline
        // fired.
        b.stop();

        // Walks the jump chain from the main browser, appending each browser's data in order, so
        // the first element comes from the main browser.
        List<DownloadedData> es = new ArrayList<DownloadedData>();
        Browser tmp = b;
        while (tmp != null) {
            es.addAll(tmp.getDownloadedData());
            tmp = tmp.getJumpToBrowser();
        }

        // Only the main browser's iframes are added, after the whole jump chain.
        List<Browser> browsers = b.getIframeBrowsers();
        if (browsers != null) {
            for (Browser browser : browsers) {
                es.addAll(browser.getDownloadedData());
            }
        }
        // The first collected resource is treated as the main page; get(0) throws
        // IndexOutOfBoundsException if nothing was downloaded.
        DownloadedData mainPage = es.get(0);
        CDNActionUtil.fillData(resp, mainPage);
        // Differences in nanoseconds are reported as seconds in float text, e.g. 2500000000 ns
        // becomes "2.5".
        resp.setAdditionalDataTime(((bresult.endTime - mainPage.getFirstBytesTimePoint()) / 1e9f) + "");
        resp.setOtherBytesTime(((bresult.endTime - mainPage.getEndTimePoint()) / 1e9f) + "");
        resp.setTotalDownLoadTime(((bresult.endTime - bresult.startTime) / 1e9f) + "");
        // Content checks run only when navigator returned true. The true-text check runs second,
        // so when both texts fail its TRUE_TXT_ERROR replaces FALSE_TXT_ERROR.
        if (bresult.ret && task.getFalseTXT() != null && task.getFalseTXT().length() > 0) {
            if (mainPage.getStrData() != null && mainPage.getStrData().StrData != null) {
                if (mainPage.getStrData().StrData.indexOf(task.getFalseTXT()) >= 0)
                    resp.setErrorCode(ErrorCodeDef.FALSE_TXT_ERROR);
            }
        }

        if (bresult.ret && task.getTrueTXT() != null && task.getTrueTXT().length() > 0) {
            if (mainPage.getStrData() != null && mainPage.getStrData().StrData != null) {
                if (mainPage.getStrData().StrData.indexOf(task.getTrueTXT()) < 0)
                    resp.setErrorCode(ErrorCodeDef.TRUE_TXT_ERROR);
            }
        }

        // Each URL is reported once, at its first occurrence. URL strings shorter than 4
        // characters are skipped, and netbytes sums socket input bytes of the kept items only.
        Set<String> occuredUrls = new HashSet<String>();
        List<PageItem> items = new ArrayList<PageItem>();
        long netbytes = 0;
        for (int index = 0; index < es.size(); index++) {
            if (es.get(index).getUrl().getUrl().length() < 4 || occuredUrls.contains(es.get(index).getUrl().getUrl()))
                continue;
            occuredUrls.add(es.get(index).getUrl().getUrl());
            PageItem item = new PageItem();
            item.setErrorCode(ErrorCodeDef.OK);
            CDNActionUtil.fillData(item, es.get(index));
            netbytes += es.get(index).getSocketInputBytes();
            items.add(item);
        }
        resp.setNetwordBytes(netbytes + "");
        resp.setItems(items);
        // Counts objects besides the main page: 12 items give "11", and an empty list gives "-1".
        resp.setPageObjectNum((items.size() - 1) + "");
    }

    /**
     * Same steps as dealCDNPageTask, but uses ActionUtil and PageReportData and never calls
     * setEnableAjax.
     */
    public static void dealPageTask(final PageTestTask task, PageReportData resp) {
        DownloadSetting setting = new DownloadSetting();
        setting.setMaxKeepBytes(500000);
        if (task.getRedirectNum() != null) {
            int reNum = Integer.valueOf(task.getRedirectNum());
            if (reNum > 0)
                setting.setAutoRedirectMaxTimes(reNum);
        }
        if (task.getHttpAuthUserName() != null && task.getHttpAuthUserName().length() > 0) {
            setting.setUser(task.getHttpAuthUserName());
            setting.setPasswrod(task.getHttpAuthPassword());
        }
        if (task.getCustomHttpHeader() != null) {
            // Headers are split by ActionUtil here rather than CDNActionUtil, with the same space
            // separator.
            List<Pair<String, String>> hs = ActionUtil.split(task.getCustomHttpHeader(), " ");
            for (Pair<String, String> h : hs)
                setting.addHeadParam(h.getKey(), h.getValue());
        }
        if (task.getCustomUserAgent() != null)
            setting.addHeadParam("User-Agent", task.getCustomUserAgent());
        if (task.getLanguage() != null)
            setting.addHeadParam("Accept-Language", task.getLanguage());
        if (task.getSubsequentNum() != null) {
            int maxThreadCount = Integer.valueOf(task.getSubsequentNum());
            if (maxThreadCount > 0)
                setting.setMaxDownloadThread(maxThreadCount);
        }
        if (task.getIncludeUrlList() != null) {
            for (String url : task.getIncludeUrlList().split("\n")) {
                url = url.trim();
                if (url.isEmpty() == false)
                    setting.addIncludeUrl(url);
            }
        }
        if (task.getExcludeUrlList() != null) {
            for (String url : task.getExcludeUrlList().split("\n")) {
                url = url.trim();
                if (url.isEmpty() == false)
                    setting.addExcludeUrl(url);
            }
        }
        if ("true".equalsIgnoreCase(task.getOnlyBase())) {
            setting.setNotRenderPage(true);
        }
        if (StringUtil.isEmpty(task.getOverTimeSingle()) == false) {
            setting.setTimeout(Integer.valueOf(task.getOverTimeSingle()) * 1000);
        }
        TimeCollector.reset();
        // Global collectors are cleared here too, so their contents reflect only the most recent
        // task that was run.
        DataCollector.getInstance().reset();
        final Browser b = new Browser(setting);
        // Unlike the CDN variant, Ajax is left at the Browser's default.
        b.setEnableJs(true);
        b.setEnableCss(true);
        b.setEnableImg(true);
        b.setEnableIframe(true);
        final BrowserResult bresult = new BrowserResult();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                bresult.startTime = System.nanoTime();
                bresult.ret = b.navigator(task.getURL());
                bresult.endTime = System.nanoTime();
            }
        });
        t.start();
        // Same deadline rule as above: overTime seconds times 1000 added to the current wall-clock
        // time.
        long endTime = Integer.valueOf(task.getOverTime()) * 1000 + System.currentTimeMillis();
        while (t.isAlive()) {
            if (System.currentTimeMillis() > endTime) {
                bresult.endTime = System.nanoTime();
                b.stop();
                t.stop();
                resp.setURL(task.getURL());
                resp.setErrorCode(ErrorCodeDef.TIME_OUT);
                break;
            } else {
                try {
                    Thread.sleep(30);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Stops the browser on both exit paths before its data is read.
        b.stop();

        List<DownloadedData> es = new ArrayList<DownloadedData>();
        Browser tmp = b;
        while (tmp != null) {
            es.addAll(tmp.getDownloadedData());
            tmp = tmp.getJumpToBrowser();
        }

        List<Browser> browsers = b.getIframeBrowsers();
        if (browsers != null) {
            for (Browser browser : browsers) {
                es.addAll(browser.getDownloadedData());
            }
        }
        // The main page is still the first resource of the main browser; an empty result throws
        // here.
        DownloadedData mainPage = es.get(0);
        ActionUtil.fillData(resp, mainPage);
        resp.setAdditionalDataTime(((bresult.endTime - mainPage.getFirstBytesTimePoint()) / 1e9f) + "");
        resp.setOtherBytesTime(((bresult.endTime - mainPage.getEndTimePoint()) / 1e9f) + "");
        // Total time spans from navigation start to either the worker's finish or the timeout
        // stamp.
        resp.setTotalDownLoadTime(((bresult.endTime - bresult.startTime) / 1e9f) + "");
        if (bresult.ret && task.getFalseTXT() != null && task.getFalseTXT().length() > 0) {
            if (mainPage.getStrData() != null && mainPage.getStrData().StrData != null) {
                if (mainPage.getStrData().StrData.indexOf(task.getFalseTXT()) >= 0)
                    resp.setErrorCode(ErrorCodeDef.FALSE_TXT_ERROR);
            }
        }

        if (bresult.ret && task.getTrueTXT() != null && task.getTrueTXT().length() > 0) {
            if (mainPage.getStrData() != null && mainPage.getStrData().StrData != null) {
                if (mainPage.getStrData().StrData.indexOf(task.getTrueTXT()) < 0)
                    resp.setErrorCode(ErrorCodeDef.TRUE_TXT_ERROR);
            }
        }

        Set<String> occuredUrls = new HashSet<String>();
        List<PageItem> items = new ArrayList<PageItem>();
        long netbytes = 0;
        for (int index = 0; index < es.size(); index++) {
            // Duplicate and very short URLs are filtered exactly as in the CDN variant.
            if (es.get(index).getUrl().getUrl().length() < 4 || occuredUrls.contains(es.get(index).getUrl().getUrl()))
                continue;
            occuredUrls.add(es.get(index).getUrl().getUrl());
            PageItem item = new PageItem();
            item.setErrorCode(ErrorCodeDef.OK);
            ActionUtil.fillData(item, es.get(index));
            netbytes += es.get(index).getSocketInputBytes();
            items.add(item);
        }
        resp.setNetwordBytes(netbytes + "");
        resp.setItems(items);
        // The main page is excluded from the object count, so a lone main page gives "0".
        resp.setPageObjectNum((items.size() - 1) + "");
    }

}

/*
 * Loads eight endpoint URLs, a primary and a backup for reg, ask, send and status, from a
 * properties file into a new Servers object through readFile. The getters return them unchanged.
 * main loads a fixed file and prints the result.
 */
package com.pt.client.conf;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import lotusroots.algorithms.util.LogUtil;

public class Servers {
	/**
	 * These are the property keys readFile looks up; the field and getter names differ from them,
	 * for example send_url_bak is read by getBakSendTaskRetUrl.
	 */
	public static String PROP_NAME_REGURL = "reg_url";
	public static String PROP_NAME_ASKURL = "ask_url";
	public static String PROP_NAME_SENDURL = "send_url";
	public static String PROP_NAME_STATUSURL = "status_url";
	public static String PROP_NAME_REGURL_BAK = "reg_url_bak";
	public static String PROP_NAME_ASKURL_BAK = "ask_url_bak";
	public static String PROP_NAME_SENDURL_BAK = "send_url_bak";
	public static String PROP_NAME_STATUSURL_BAK = "status_url_bak";
	
	
	String regUrl,askTaskUrl,sendTaskRetUrl,
	statusUrl,bakRegUrl,bakAskTaskUrl,bakSendTaskUrl,
	bakStatusUrl;
	
	public String getRegUrl(){return regUrl;}
	public String getAskTaskUrl(){return askTaskUrl;}
	public String getSendTaskRetUrl(){return sendTaskRetUrl;}
	public String getBakRegUrl(){return bakRegUrl;}
	public String getBakAskTaskUrl(){return bakAskTaskUrl;}
	public String getBakSendTaskRetUrl(){return bakSendTaskUrl;}
	public String getStatusUrl(){return statusUrl;}
	/**
	 * Only the two status URLs have setters; the other six are set only by readFile.
	 */
	public void setStatusUrl(String statusUrl){this.statusUrl = statusUrl;}
	public String getBakStatusUrl(){return bakStatusUrl;}
	public void setBakStatusUrl(String bakStatusUrl){this.bakStatusUrl = bakStatusUrl;}
	
	/**
	 * The stream is loaded with the Properties default of ISO-8859-1 and is closed afterwards.
	 */
	public static Servers readFile(String conf) throws Exception{
		// The stream is opened before the try, so if the open fails there is nothing to close and
		// the exception passes straight out.
		InputStream in = new FileInputStream(conf);
		Properties ps = new Properties();
		try{
			ps.load(in);
		}finally{
			in.close();
		}
		Servers ret = new Servers();
		// getProperty returns null for an absent key, and no default is applied, so a missing
		// entry leaves its getter returning null.
		ret.regUrl = ps.getProperty(PROP_NAME_REGURL);
		ret.askTaskUrl=ps.getProperty(PROP_NAME_ASKURL);
		ret.sendTaskRetUrl=ps.getProperty(PROP_NAME_SENDURL);
		ret.statusUrl = ps.getProperty(PROP_NAME_STATUSURL);

		ret.bakRegUrl = ps.getProperty(PROP_NAME_REGURL_BAK);
		ret.bakAskTaskUrl=ps.getProperty(PROP_NAME_ASKURL_BAK);
		ret.bakSendTaskUrl=ps.getProperty(PROP_NAME_SENDURL_BAK);
		ret.bakStatusUrl = ps.getProperty(PROP_NAME_STATUSURL_BAK);
		return ret;
	}
	public static void main(String[] args) throws Exception{
		// The relative path is resolved against the process working directory.
		Servers s = Servers.readFile("conf/server.properties");
		System.out.println(LogUtil.toString(s));
		
		
	}
}

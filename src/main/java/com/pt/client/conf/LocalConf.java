/*
 * Holds local client settings read from a flat XML file in which each setting is the text of the
 * first element with its tag. readConf records the file name and calls reload. reload parses the
 * file and fills the fields in a fixed order, swallowing any failure. saveConf writes the fields
 * back, wrapping toString in an XML header and a root element. reload and saveConf are
 * synchronized on the instance, but the plain getters and setters are not.
 */
package com.pt.client.conf;

import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import lotusroots.algorithms.util.SystemUtil;

import org.w3c.dom.Document;

public class LocalConf {
	static final String TAG_USERNAME = "userName";
	static final String TAG_PASSWORD = "password";
	static final String TAG_PEERID = "peerid";
	static final String TAG_AREA = "area";
	static final String TAG_ISP = "isp";
	static final String TAG_CONN_MODE = "connMode";
	static final String TAG_SURF_MODE = "surfMode";
	static final String TAG_SURF_LOCATION = "surfLocation";
	static final String TAG_AREA_NAME = "areaName";
	static final String TAG_ISP_NAME = "ispName";
	static final String TAG_CONN_MODE_NAME = "connModeName";
	static final String TAG_SURF_MODE_NAME = "surfModeName";
	static final String TAG_SURF_LOCATION_NAME = "surfLocationName";
	/**
	 * Has the same text as TAG_ISP_NAME; reload and toString both use this constant for ispName.
	 */
	static final String TAG_ISPNAME = "ispName";
	static final String TAG_NETTYPE = "netType";
	static final String TAG_NETTYPE_NAME = "netTypeName";
	static final String TAG_LAUNCH_AT_STARTUP ="launchAtStartUp";
	static final String TAG_LAUNCH_IN_TRAY ="launchInTray";
	static final String TAG_ASK_INTERVAL="askInterval";
	static final String TAG_TASK_INTERVAL="taskInterval";
	static final String TAG_PEER_IP="peerip";
	//是否刚启动 true,false
	static final String TAG_STARTED="started";
	static final String TAG_NET_TASK_THREAD="nettaskthread";
	
	
	
	String userName;
	String password;
	String peerId;
	String isp,ispName;
	//surfMode = 5    :    connMode=1  
	//surfMode = other:    connMode=2
	String connMode,area,surfMode,surfLocation;
	//autoStart
	boolean isLaunchAtStartup,isLauntchInTray;
	int askInterval;
	int taskInterval;
	String peerip;
	
	boolean started;
	/**
	 * Set only by readConf and used only by reload; saveConf takes its own path, so saving
	 * elsewhere does not change which file a later reload reads.
	 */
	String fileName;
	
	int nettaskthread;
	
	/**
	 * Because reload catches every exception, this returns an object even when the file is missing
	 * or unparsable. Fields that reload did not reach keep their defaults (null, 0 or false).
	 */
	public static LocalConf readConf(String file) throws Exception{
		LocalConf ret = new LocalConf();
		ret.fileName = file;
		ret.reload();
		return ret;
	}
	public synchronized void reload(){
		try{
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();//创建builderfactory
			// A DOCTYPE in the file makes parse throw. If the parser does not know this feature,
			// setFeature throws instead. Either way the catch below skips the whole reload.
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        DocumentBuilder builder = builderFactory.newDocumentBuilder();//创建解析器
	        Document document = builder.parse(this.fileName);
	        this.surfLocation = getValue(document,TAG_SURF_LOCATION);
	        // Only the exact lower-case text "true" gives true here. "TRUE" or a missing tag, read
	        // as "", gives false. This differs from the started field below, which uses
	        // case-insensitive Boolean.valueOf.
	        this.isLaunchAtStartup = "true".equals(getValue(document,TAG_LAUNCH_AT_STARTUP));
	        this.isLauntchInTray = "true".equals(getValue(document,TAG_LAUNCH_IN_TRAY));
	        this.isp = getValue(document, TAG_ISP);
	        this.ispName = getValue(document,TAG_ISPNAME);
	        this.peerId = getValue(document,TAG_PEERID);
	        // A missing peerid tag comes back from getValue as "", so the trim check catches it,
	        // and the value from SystemUtil.getMacAddress is used instead.
	        if(this.peerId == null||this.peerId.trim().equals("")){
	        	this.peerId = SystemUtil.getMacAddress();
	        }
	        System.out.println("peerId="+this.peerId);
	        this.password = getValue(document,TAG_PASSWORD);
	        this.userName = getValue(document,TAG_USERNAME);
	        this.area = getValue(document,TAG_AREA);
	        this.surfMode = getValue(document,TAG_SURF_MODE);
	        this.connMode = getValue(document,TAG_CONN_MODE);
	        // Integer.valueOf throws NumberFormatException on "" or on non-numeric text. This
	        // stops reload here, so askInterval and every field after it keep their previous
	        // values. For example, a file with no askInterval tag updates the string fields above
	        // but leaves taskInterval, peerip, started and nettaskthread unchanged.
	        this.askInterval = Integer.valueOf(getValue(document, TAG_ASK_INTERVAL));
	        this.taskInterval = Integer.valueOf(getValue(document, TAG_TASK_INTERVAL));
	        this.peerip = getValue(document, TAG_PEER_IP);
	        // Boolean.valueOf ignores case, so "TRUE" gives true, while "" or any other text gives
	        // false.
	        this.started = Boolean.valueOf(getValue(document, TAG_STARTED));
	        this.nettaskthread = Integer.valueOf(getValue(document, TAG_NET_TASK_THREAD));
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	private static String getValue(Document doc,String tag){
		try{
			// Searches the whole document and takes the first match. When the tag is absent,
			// item(0) is null and getTextContent throws NullPointerException. The catch turns that
			// into "" after printing a stack trace, so each missing tag prints one trace. The
			// parser has already turned &amp;, &lt; and &gt; back into the plain characters.
			return doc.getElementsByTagName(tag).item(0).getTextContent();	
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
		
	}
	/**
	 * toString supplies the body between the header and root, so its output must stay a sequence
	 * of elements. Values are written with &, < and > escaped, which the reader turns back.
	 */
	public synchronized void saveConf(String file) throws Exception{
		// Creates the file or empties an existing one, writing UTF-8 to match the declared
		// encoding. PrintStream does not throw on write errors, so in practice only opening the
		// file can raise here.
		PrintStream out = new PrintStream(file, "utf-8");
		out.println("<?xml version= \"1.0\" encoding= \"UTF-8\"?>");
		out.println("<root>");
		
		out.print(this.toString());
		
		out.println("</root>");
		out.close();
	}
	
	@Override
	public String toString(){
		// Tags are emitted in a fixed order, but reload looks each one up by name, so the order
		// does not matter for reading back. A null string field is written as an empty element,
		// which reload reads back as "" rather than null.
		StringBuilder ret = new StringBuilder();
		
		ret.append("<").append(TAG_USERNAME).append(">")
		.append(userName !=null?esc(userName):"").append("</").append(TAG_USERNAME).append(">\n");
		
		ret.append("<").append(TAG_PASSWORD).append(">")
		.append(password !=null?esc(password):"").append("</").append(TAG_PASSWORD).append(">\n");
		
		ret.append("<").append(TAG_PEERID).append(">")
		.append(peerId !=null?esc(peerId):"").append("</").append(TAG_PEERID).append(">\n");
		
		
		ret.append("<").append(TAG_SURF_LOCATION).append(">")
		.append(surfLocation !=null?esc(surfLocation):"").append("</").append(TAG_SURF_LOCATION).append(">\n");
		ret.append("<").append(TAG_AREA).append(">")
		.append(area !=null?esc(area):"").append("</").append(TAG_AREA).append(">\n");
		
		ret.append("<").append(TAG_ISP).append(">")
		.append(isp !=null?esc(isp):"").append("</").append(TAG_ISP).append(">\n");
		
		ret.append("<").append(TAG_ISPNAME).append(">")
		.append(ispName !=null?esc(ispName):"").append("</").append(TAG_ISPNAME).append(">\n");
		
		ret.append("<").append(TAG_SURF_MODE).append(">")
		.append(surfMode !=null?esc(surfMode):"").append("</").append(TAG_SURF_MODE).append(">\n");
		
		ret.append("<").append(TAG_CONN_MODE).append(">")
		.append(connMode !=null?esc(connMode):"").append("</").append(TAG_CONN_MODE).append(">\n");
		
		ret.append("<").append(TAG_LAUNCH_AT_STARTUP).append(">")
		.append(this.isLaunchAtStartup?"true":"false").append("</").append(TAG_LAUNCH_AT_STARTUP).append(">\n");
		
		ret.append("<").append(TAG_LAUNCH_IN_TRAY).append(">")
		.append(this.isLauntchInTray?"true":"false").append("</").append(TAG_LAUNCH_IN_TRAY).append(">\n");
		
		ret.append("<").append(TAG_ASK_INTERVAL).append(">")
		.append(this.askInterval).append("</").append(TAG_ASK_INTERVAL).append(">\n");
		
		ret.append("<").append(TAG_TASK_INTERVAL).append(">")
		.append(this.taskInterval).append("</").append(TAG_TASK_INTERVAL).append(">\n");
		


		ret.append("<").append(TAG_PEER_IP).append(">")
		.append(this.peerip !=null?esc(this.peerip):"").append("</").append(TAG_PEER_IP).append(">\n");
		
		ret.append("<").append(TAG_STARTED).append(">")
		.append(this.started).append("</").append(TAG_STARTED).append(">\n");
		
		ret.append("<").append(TAG_NET_TASK_THREAD).append(">")
		.append(this.nettaskthread).append("</").append(TAG_NET_TASK_THREAD).append(">\n");
		
		return ret.toString();
	}
	private static String esc(String value){
		// & must be replaced first. For "a<b&c", replacing & gives "a<b&amp;c", then < gives
		// "a&lt;b&amp;c". Doing & last would turn the &lt; into &amp;lt;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setConnMode(String connMode){
		this.connMode = connMode;
	}
	public boolean isLaunchAtStartup() {
		return isLaunchAtStartup;
	}
	public void setLaunchAtStartup(boolean isLaunchAtStartup) {
		this.isLaunchAtStartup = isLaunchAtStartup;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public boolean isLauntchInTray() {
		return isLauntchInTray;
	}
	public void setLauntchInTray(boolean isLauntchInTray) {
		this.isLauntchInTray = isLauntchInTray;
	}
	public String getIsp() {
		return isp;
	}
	public void setIsp(String isp) {
		this.isp = isp;
	}
	public String getIspName() {
		return ispName;
	}
	public String getSurfLocation() {
		return surfLocation;
	}
	public void setSurfLocation(String surfLocation) {
		this.surfLocation = surfLocation;
	}
	public void setIspName(String ispName) {
		this.ispName = ispName;
	}
	public String getConnMode() {
		return connMode;
	}

	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getSurfMode() {
		return surfMode;
	}
	public void setSurfMode(String surfMode) {
		// Ties connMode to surfMode: "5" gives "1", and any other value, null included, gives "2".
		// This overwrites whatever setConnMode stored earlier, so a different connMode must be set
		// after this call. reload assigns both fields straight from the file and does not apply
		// this rule.
		if("5".equals(surfMode)){
			this.connMode = "1";
		}else{
			this.connMode = "2";
		}
		this.surfMode = surfMode;
	}
	public String getPeerId() {
		return peerId;
	}

	public void setPeerId(String peerId) {
		this.peerId = peerId;
	}

	public int getAskInterval() {
		return askInterval;
	}
	public void setAskInterval(int askInterval) {
		this.askInterval = askInterval;
	}
	public int getTaskInterval() {
		return taskInterval;
	}
	public void setTaskInterval(int taskInterval) {
		this.taskInterval = taskInterval;
	}
	public String getPeerip() {
		return peerip;
	}
	public void setPeerip(String peerip) {
		this.peerip = peerip;
	}
	public boolean isStarted() {
		return started;
	}
	public void setStarted(boolean started) {
		this.started = started;
	}
	public int getNetTaskThreadCount() {
		return this.nettaskthread;
	}
	public void setNetTAskThradCount(int count) {
		this.nettaskthread = count;
	}
	
}

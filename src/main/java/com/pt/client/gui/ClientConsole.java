/*
 * Starts the client process: it sets up log4j, reads the server URL list and the local settings,
 * and builds a ServerConnection from each primary and backup URL. It then writes the current
 * version into a file named version in the working directory. Next it starts the probe manager,
 * starts the browser thread on Windows only, and runs task control with a status-file observer. An
 * exception from starting task control is logged and ends the process with exit code -1.
 */
package com.pt.client.gui;

import com.pt.client.ServerConnection;
import com.pt.client.conf.LocalConf;
import com.pt.client.conf.Servers;
import com.pt.client.task.StatusFileObserver;
import com.pt.client.task.TasksControl;
import com.pt.client.task.action.BrowserIEThread;
import com.pt.client.version.LocalVersion;
import com.pt.nt.probe.NTProbeManager;

import java.io.PrintStream;

import lotusroots.algorithms.util.SystemUtil;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ClientConsole {

	public static void main(String[] args) throws Exception{
		// Every conf path here is relative, so the process has to be started from the directory
		// that holds conf.
		PropertyConfigurator.configure("conf/log4j.properties");
		Logger logger = Logger.getLogger(ClientConsole.class);
		Servers servers = Servers.readFile("conf/server.properties");
		LocalConf conf = LocalConf.readConf("conf/local.conf");
		ServerConnection sconn = new ServerConnection(servers.getRegUrl(),servers.getBakRegUrl(),servers.getAskTaskUrl(),servers.getBakAskTaskUrl(),servers.getSendTaskRetUrl(),servers.getBakSendTaskRetUrl(),servers.getStatusUrl(),servers.getBakStatusUrl());
		PrintStream out = new PrintStream("version");
		out.println("version:"+LocalVersion.getVersion());
		out.close();
		
		NTProbeManager.getInstance().start();	
		// The OS test is a lower-cased substring search for "win", so any OS name containing those
		// letters starts the browser thread.
		if(SystemUtil.OsInfo.getOsInf().getOsName().toLowerCase().indexOf("win") >= 0) BrowserIEThread.getInstance().start();
		TasksControl c = new TasksControl(sconn,conf);
		c.setObserver(new StatusFileObserver("conf/status"));
		try {
			c.start();
		}catch(Exception e) {
			logger.error("task control thread error!, just exit!",e);
			Runtime.getRuntime().exit(-1);
		}
	}

}

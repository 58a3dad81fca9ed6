package com.pt.client.ie;

public class RegistDll {
	public static boolean registDll(String dll) {
		try {
			// Uses silent mode, so registration failures show no dialog. Only a failure to start
			// regsvr32 returns false.
			Runtime.getRuntime().exec("regsvr32 /s " + dll);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static void main(String[] args) {
		registDll("F:\\browser_ie\\browser_ie\\vbMHWB1\\vbMHWB\\ReleaseMinDependency\\vbMHWB.dll");
	}
}

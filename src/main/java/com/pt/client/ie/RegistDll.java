package com.pt.client.ie;

public class RegistDll {
	public static boolean registDll(String dll) {
		try {
			// Uses silent mode, so registration failures show no dialog. A failure to start
			// regsvr32 or a non-zero exit code returns false.
			if (Runtime.getRuntime().exec(new String[] { "regsvr32", "/s", dll }).waitFor() != 0)
				return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static void main(String[] args) {
		registDll("F:\\browser_ie\\browser_ie\\vbMHWB1\\vbMHWB\\ReleaseMinDependency\\vbMHWB.dll");
	}
}

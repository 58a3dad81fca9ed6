/*
 * Holds relative directory names and the configuration file paths built from them; each file
 * constant is CONF_PATH plus "/" and a file name, e.g. "conf/standard.conf", so changing CONF_PATH
 * moves them all.
 */
package com.pt.client.conf;

public class StaticDirNames {
	public static final String CONF_PATH = "conf";
	public static final String DATA_PATH = "data";
	public static final String LOG_PATH = "log";
	public static final String TMP_PATH = "tmp";
	public static final String TMP_PATH_1 = "tmp1";
	public static final String LIB_PATH = "lib";

	public static final String STARDARD_CONF_FILE = CONF_PATH
			+ "/" + "standard.conf";
	public static final String STARDARD_CONF_FILE_EN = CONF_PATH
			+ "/" + "standard_en.conf";
	public static final String LOCAL_CONF_FILE = CONF_PATH
			+ "/" + "local.conf";
	public static final String SERVER_CONF_FILE = CONF_PATH
			+ "/" + "server.properties";
	public static final String STATUS_CONF_FILE = CONF_PATH
	        + "/" + "status";
}

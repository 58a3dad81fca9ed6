/*
 * Holds string keys, each set to its constant's own name in lower case; for example, MAIN_TITLE
 * holds "main_title". The keys fall into three groups by prefix, main_, about_ and set_. New keys
 * should keep this name-to-value pattern so that a key can be traced from its constant and back.
 */
package com.pt.client.conf;

public class LanguagePackDefine {
	/**
	 * Sixteen main_ keys, including three user states (login, logining, offline) and a true/false
	 * pair that follows main_wait_task.
	 */
	public static String MAIN_TITLE = "main_title";
	public static String MAIN_USER_ID = "main_user_id";
	public static String MAIN_USER_STATUS = "main_user_status";
	public static String MAIN_USER_STATUS_LOGIN = "main_user_status_login";
	public static String MAIN_USER_STATUS_LOGINING = "main_user_status_logining";
	public static String MAIN_USER_STATUS_OFFLINE = "main_user_status_offline";
	public static String MAIN_LOGIN_TIME = "main_login_time";
	public static String MAIN_ONLINE_TIME = "main_online_time";
	public static String MAIN_APPLY_TASK = "main_apply_task";
	public static String MAIN_FINISH_TASK = "main_finish_task";
	public static String MAIN_SEND_TASK = "main_send_task";
	public static String MAIN_TIMEOUT_TASK = "main_timeout_task";
	public static String MAIN_WAIT_TASK = "main_wait_task";
	public static String MAIN_WAIT_TASK_TRUE = "main_wait_task_true";
	public static String MAIN_WAIT_TASK_FALSE = "main_wait_task_false";
	public static String MAIN_SEND_ERROR_TASK = "main_send_error_task";
	
	/**
	 * Six about_ keys, ending with about_ok.
	 */
	public static String ABOUT_ABOUT = "about_about";
	public static String ABOUT_HONGGANJU="about_hongganju";
	public static String ABOUT_URL="about_url";
	public static String ABOUT_VERSION="about_version";
	public static String ABOUT_COPYRIGHT="about_copyright";
	public static String ABOUT_OK = "about_ok";
	
	/**
	 * Sixteen set_ keys, covering login, location from country down to city, ISP, network, tray
	 * and startup options, and save and cancel.
	 */
	public static String SET_TITLE = "set_title";
	public static String SET_LOGIN = "set_login";
	public static String SET_USER = "set_user";
	public static String SET_PWD = "set_pwd";
	public static String SET_LOCATION = "set_location";
	public static String SET_COUNTRY = "set_country";
	public static String SET_PROVINCE = "set_province";
	public static String SET_CITY = "set_city";
	public static String SET_ISP = "set_isp";
	public static String SET_ISP_NAME = "set_isp_name";
	public static String SET_NETWORK = "set_network";
	public static String SET_OTHER = "set_other";
	public static String SET_INTRAY = "set_intray";
	public static String SET_ONSTART = "set_onstart";
	public static String SET_SAVE = "set_save";
	public static String SET_CANCEL = "set_cancel";
	
}

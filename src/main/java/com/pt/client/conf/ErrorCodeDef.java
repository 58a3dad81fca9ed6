/*
 * Defines status codes as shared string constants: "0" for success, and for failures codes made of
 * H plus three digits. The numbers come in separate bands by area rather than one unbroken run.
 */
package com.pt.client.conf;

public class ErrorCodeDef {
	public static String OK = "0";
	
	/**
	 * H001 to H012 are timeouts, connection reset, invalid server, DNS, page script and element,
	 * URL, true/false text, send and network failures.
	 */
	public static String TIME_OUT = "H001";
	public static String CONN_TIMEOUT = "H002";
	public static String CONN_RESET = "H003";
	public static String SERVER_INVALID = "H004";
	public static String DNS_ERROR = "H005";
	public static String PAGE_SCRIPT_ERROR = "H006";
	public static String PAGE_ELEMENT_TIMEOUT = "H007";
	public static String URL_ERROR = "H008";
	public static String TRUE_TXT_ERROR = "H009";
	public static String FALSE_TXT_ERROR = "H010";
	public static String SEND_ERROR = "H011";
	public static String NETWORK_ERROR = "H012";
	
	/**
	 * H050 to H054 form the transaction band.
	 */
	public static String TRANSACTION_ERROR = "H050";
	public static String TRANSACTION_DOWNLOAD_ERROR = "H051";
	public static String TRANSACTION_TXT_ERROR = "H052";
	public static String TRANSACTION_DOWNLOAD_TIMEOUT = "H053";
	public static String TRANSACTION_EXEC_ERROR = "H054";
	
	/**
	 * These three stand alone: H020 falls numerically between the first two bands, and H800 lies
	 * apart from every band.
	 */
	public static String FLV_PLAYER_NOT_FINISHED = "H020";
	public static String LOCAL_DNS_SET_ERROR = "H800";
	public static String DOWNLOAD_ERROR_IE_THREAD = "H992";
	
	/**
	 * H992 to H997 are the download-error codes, continuing the H992 declared just above.
	 */
	public static String DOWNLOAD_ERROR_SINGLE_URL_DATA = "H993";
	public static String DOWNLOAD_ERROR_PAGE_REPORT_DATA = "H994";
	public static String DOWNLOAD_ERROR_PAGE_ITEM_DATA = "H995";
	public static String DOWNLOAD_ERROR_CDN_SINGLE_URL_DATA = "H996";
	public static String DOWNLOAD_ERROR_CDN_PAGE_DATA = "H997";
	
	/**
	 * H998 and H999 are the highest codes in use.
	 */
	public static String CLIENT_ERROR = "H998";
	public static String UNKNOWN_ERROR = "H999";
	
}

/*
 * Runs a PPPoE dial test through a native library and turns its numeric outcome into a report. The
 * static block loads that library when the class loads: by name on systems other than Mac and
 * Linux, and from the working directory's lib folder on Linux. runPPPoETest(task) validates the
 * task, makes the native call under a class-wide lock, then branches on the result's error code to
 * set the result, code and description.
 */
package com.pt.nt.probe.pppoe;

import com.hongganju.communication.data.peerTask.nt.NTPPPoETask;
import com.hongganju.communication.data.reportData.nt.NTPPPoEReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;

public class NTPPPoEProbe {
	static {
		if(!System.getProperty("os.name").startsWith("Mac")&&!System.getProperty("os.name").startsWith("Linux")){
			try {
				System.loadLibrary("lib/PPPoE");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(System.getProperty("os.name").startsWith("Linux")){
			System.load(System.getProperty("user.dir") + "/lib/libPPPoE.so");
		}
	}
	
	public native PPPoEResult runPPPoETest(String connectName, String user, String password);
	public native Integer connectPPPoE(String connectName, String user, String password);
	public native void disconnectPPPoE(String connectName);
	public native void disconnectAllPPPoE();
	private static Object synObj = new Object();
	
	public NTPPPoEProbe(){
	}
	
	public NTPPPoEReportData runPPPoETest(NTPPPoETask task){
		NTPPPoEReportData data = new NTPPPoEReportData();
		data.setTestResult(NTReportDataBase.TEST_FAIL);
		String errMsg = valid(task);
		if(errMsg != null){
			data.setErrorDescription(errMsg);
			return data;
		}
		PPPoEResult result = null;
		// The lock is static, so only one native dial runs at a time across all probe instances
		// and threads; if the call throws, result stays null and the report keeps TEST_FAIL with
		// the exception message.
		synchronized(NTPPPoEProbe.synObj){
			try {
				NTPPPoEProbe pppoeProbe = new NTPPPoEProbe();
				result = pppoeProbe.runPPPoETest(task.getConnectName(), task.getUser(), task.getPassword());
			} catch (Exception e) {
				e.printStackTrace();
				data.setErrorDescription(e.getMessage());
			}
		}
		if(result==null)
			return data;
		
		if(result.getError() == 2){//返回码为2表示超时
			data.setTestResult(NTReportDataBase.TEST_TIMEOUT);
			data.setErrorCode(Integer.toString(result.getError()));  //错误代码
			data.setErrorDescription(translateError(result.getLastStatus()));//错误描述
			return data;
		}
		if(result.getError() == 1){//返回码为1表示失败
			data.setTestResult(NTReportDataBase.TEST_FAIL);
			data.setErrorCode(Integer.toString(result.getError())); //错误代码
			data.setErrorDescription(translateError(result.getLastStatus())); //错误描述          
			return data;
		}
		if(result.getError() == -1){ //返回码为-1表示拨号错误
			data.setTestResult(NTReportDataBase.TEST_FAIL);
			data.setErrorCode(Integer.toString(result.getError()));  //错误代码
			data.setErrorDescription(translatePhoneBookError(result.getLastStatus())); //错误信息
			return data;
		}
		if(result.getError() == 0){//返回码为0连接成功
			data.setTestResult(NTReportDataBase.TEST_SUCCESS);
			data.setAuthenticationCode(Integer.toString(result.getLastStatus()));    //认证状态码
			data.setConnectTime(result.getTestTime());               //连接耗时
			return data;
		}        
		// Any other error code falls through with TEST_FAIL and no code or description.
		return data;
	}
	
	private String translatePhoneBookError(int error){
		return "RASDial error:" + error;
	}
	
	/**
	 * For example, status 14 gives "last status:RASCS_Authenticated", and an unlisted 99 gives
	 * "last status:99".
	 */
	private String translateError(int error){
		return "last status:" + PPPoEErrorDict.translate(error);
	}
	
	/**
	 * Returns the first problem found, or null when all three fields are non-empty after trimming,
	 * so a whitespace-only value counts as missing.
	 */
	public String valid(NTPPPoETask data){
		
		//防止空指针，以及去空格
		if(data.getConnectName( ) == null||data.getConnectName( ).trim().equals("")){
			return "connect name is null";
		}
		
		if(data.getUser() == null||data.getUser().trim().equals("")){
			return "user name is null";
		}
		
		if(data.getPassword() == null||data.getPassword().trim().equals("")){
			return "password is null";
		}

		return null;
	}

	/**
	 * Dials a connection named testPPPoE directly through the native method, then sleeps 100
	 * seconds before exiting.
	 */
	public static void main(String[] args) {
		NTPPPoEProbe probe = new NTPPPoEProbe();
		probe.runPPPoETest("testPPPoE", "USER_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
		System.out.println("ok");
		try {
			Thread.sleep(100000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}

/*
 * Maps a numeric RAS connection state, as stored in a PPPoE result's last status, to its constant
 * name for use in error descriptions.
 */
package com.pt.nt.probe.pppoe;

public class PPPoEErrorDict {
	public static String translate(int ras_conn_state){
		// States 0 to 23 run in order, a second block starts at 0x1000 and a third at 0x2000 (8192
		// in decimal), so a value in a gap, such as 24 or 0x0FFF, falls to the default.
		switch(ras_conn_state){  
            case  0: return "RASCS_OpenPort"; //开始为该步拨号打开RAS端口句柄
            case  1: return "RASCS_PortOpened";//成功返回RAS端口句柄
            case  2: return "RASCS_ConnectDevice";//开始连接RAS 设备
            case  3: return "RASCS_DeviceConnected";//返回RAS 设备连接状态

            case  4: return "RASCS_AllDevicesConnected"; //所有RAS 设备都已经连接,拨号过程完成
            case  5: return "RASCS_Authenticate"; //开始授权过程
            case  6: return "RASCS_AuthNotify"; //在请求授权过程中发生错误
            case  7: return "RASCS_AuthRetry"; //重新验证由于服务器不接受用户登录
            case  8: return "RASCS_AuthCallback"; //客户机要求进行回调
            case  9: return "RASCS_AuthChangePassword"; //修改密码
            case  10: return "RASCS_AuthProject"; //开始投影阶段
            case  11: return "RASCS_AuthLinkSpeed"; //得到链接速度
            case  12: return "RASCS_AuthAck"; //开始与服务器验证回应有关
            case  13: return "RASCS_ReAuthenticate"; //在第一次身份验证失败后重试身份验证
            case  14: return "RASCS_Authenticated"; //身份验证成功
            case  15: return "RASCS_PrepareForCallback"; //准备好回拨( 关闭链接对回叫)
            case  16: return "RASCS_WaitForModemReset"; //等待拨号复位
            case  17: return "RASCS_WaitForCallback"; //等待回拨
            case  18: return "RASCS_Projected"; 
            case  19: return "RASCS_StartAuthentication"; //开始验证
            case  20: return "RASCS_CallbackComplete"; //已经完成回调，回拨已收到，并拨号接通。机器开始在正常情况下运行
            case  21: return "RASCS_LogonNetwork"; //记录网络

            case  22: return "RASCS_SubEntryConnected";
            case  23: return "RASCS_SubEntryDisconnected";
            case  0x1000: return "RASCS_Interactive"; //以交互方式读取用户数据
            case  0x1001: return "RASCS_RetryAuthentication";
            case  0x1002: return "RASCS_CallbackSetByCaller"; //设置了由客户端指定回拨号码
            case  0x1003: return "RASCS_PasswordExpired"; //密码过期
            case  0x1004: return "RASCS_InvokeEapUI"; //用于EAP登录输入界面
            case  0x2000: return "RASCS_Connected"; //完成链接拨号
            case  0x2001: return "RASCS_Disconnected"; //拨号过程失败，挂机 

            // Unknown values come back as their decimal text, so 99 gives "99" and 0x2002 gives
            // "8194"; every branch returns a string, so the method never returns null.
            default:
                return ras_conn_state + "";  
	
		}
	}
}

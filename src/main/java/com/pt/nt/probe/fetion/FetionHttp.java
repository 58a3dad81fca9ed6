/*
 * Wraps an HttpSession to script the service's mobile web interface. login scrapes a session token
 * t from the login page and posts the credentials; later calls pass t as both the t and _ query
 * parameters. getAllContacts fetches the group list and then each group's contacts into
 * contactMap, keyed by mobile number. sendMsgByMobileNo uses that map to turn a number into a user
 * id before posting the message. Login must succeed first, since every other request depends on t.
 */
package com.pt.nt.probe.fetion;

import com.pt.nt.probe.fetion.data.Contact;
import com.pt.nt.probe.fetion.data.Group;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class FetionHttp {
	
	public String sendInfo;
	private HttpSession http=new HttpSession();
	private String t=null;
	private List<Group> groups=null;
	private HashMap<String,Contact> contactMap=new HashMap<String,Contact>();
	@SuppressWarnings("unused")
	private List<Contact> onlineList=null;	
	public FetionHttp()
	{		
	}
	
	public String get(String url) throws SocketTimeoutException, ClientProtocolException, IOException
	{
		return http.get(url);		
	}
	
	/**
	 * Returns false only when decoding the response throws; request failures propagate as
	 * exceptions.
	 */
	public boolean getOnlineFriends() throws SocketTimeoutException, ClientProtocolException, IOException
	{
		String friends=http.get("http://f.10086.cn/im5/index/loadOnlineFirends.action?t="+t+"&_="+t);
		System.out.println(friends);		
		try
		{
			onlineList=Contact.decode(friends);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	public String sendMsg(String url,String toUserId, String msg) throws SocketTimeoutException, ClientProtocolException, IOException
	{
		String fullMsg="touserid="+toUserId+"&msg="+msg;
		return http.post(url, fullMsg, null);
	}
	
	public boolean initGroup() throws SocketTimeoutException, ClientProtocolException, IOException
	{
		String str=http.get("http://f.10086.cn/im5/index/loadGroupContactsAjax.action?t="+t+"&_="+t);
		System.out.println(str);
		try
		{
			groups=Group.decode(str);			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	public void getAllContacts() throws SocketTimeoutException, ClientProtocolException, IOException
	{
		if(groups==null)//需要更新
		{
			initGroup();
		}
		
		for(int i=0;i<groups.size();i++)
		{
			getGroupContacts(groups.get(i).getIdContactList());
		}
	}
	
	private boolean getGroupContacts(Integer idContactList) throws SocketTimeoutException, ClientProtocolException, IOException
	{
		
		String str=http.get("http://f.10086.cn/im5/index/contactlistView.action?idContactList="+idContactList+"&t="+t+"&_="+t);
		System.out.println(str);
		try
		{
			List<Contact> list=Contact.decode(str);
			for(int i=0;i<list.size();i++)
			{
				//用户可能属于多个群组，只保留第一次出现的联系人
				Contact c=list.get(i);
				if(contactMap.containsKey(c.getMobileNo())==false)
					contactMap.put(c.getMobileNo(), c);				
			}		
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean sendMsgByMobileNo(String mobileNo,String msg) throws SocketTimeoutException, ClientProtocolException, IOException
	{
		Contact c=contactMap.get(mobileNo);
		if(c==null)
			return false;
		if(c.getIdContact()==null)
			return false;
		// idContact is an Integer, which is why it is checked for null before being converted to
		// the user id string.
		String id=Integer.toString(c.getIdContact());
		return sendMsgByUserId(id,msg);
	}
	
	public boolean sendMsgByUserId(String toUserId,String msg) throws SocketTimeoutException, ClientProtocolException, IOException
	{
		// Only msg is URL-encoded, using the platform default charset. The result is always true,
		// so a failed send shows only in sendInfo or as an exception.
		String fullMsg="touserid="+toUserId+"&msg="+URLEncoder.encode(msg);
		sendInfo=http.post("http://f.10086.cn/im5/chat/sendNewMsg.action", fullMsg, null);
		System.out.println(sendInfo);		
		return true;
	}
	
	public void logout() throws SocketTimeoutException, ClientProtocolException, IOException
	{
		String str=http.get("http://f.10086.cn/im5/index/logoutsubmit.action");
		System.out.println(str);		
	}
	
	public boolean login(String name,String password) throws SocketTimeoutException, ClientProtocolException, IOException
	{
		String index=http.get("http://f.10086.cn/im5/login/loginHtml5.action");
		
		// 检查返回结果，包含一个t=...的串
		String key="action?t=";
		// The token runs from just after action?t= up to the next double quote character, so a
		// page containing action?t=abc followed by a quote gives abc. A match at index 0 is
		// treated as not found.
		int p=index.indexOf(key);
		if(p<=0)
			return false;
		int p2=index.indexOf("\"",p);
		if(p2<=0)
			return false;
		
		t=index.substring(p+key.length(), p2);
		System.out.println("t="+t);
		String msg="m="+name+"&pass=" + password;
		// 提交用户名和登录密码
		String login=http.post("http://f.10086.cn/im5/login/loginHtml5.action?t=" + t, msg, "http://f.10086.cn/im5/login/loginHtml5.action");
		// 检查结果
		System.out.println(login);
		// Login counts as successful when the reply contains loginStatus at any index past 0.
		if(login.indexOf("loginStatus")>0)
			return true;
		else
			return false;
	}
}

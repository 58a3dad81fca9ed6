/*
 * Runs one POP3 receive test or one SMTP send test against a mail server and returns a timing
 * report. A static block registers mailcap content handlers in the JVM-wide default CommandMap.
 * Both tests follow the same path. They build Properties from PropUtil.cloneHGJProp() with port
 * and SSL settings, resolve the server through HGJDNS (reporting code "20" when no IP is found)
 * and connect by IP. After the mail operation, they copy timing fields from the library's Protocol
 * or SMTPTransport objects into the report, adding the DNS time to the total. Failures inside the
 * mail exchange become TEST_FAIL reports, and finally blocks close connections and delete the
 * temporary attachment file.
 */
package com.pt.nt.util;

import com.hongganju.communication.data.peerTask.nt.NTPOP3Task;
import com.hongganju.communication.data.peerTask.nt.NTSMTPTask;
import com.hongganju.communication.data.reportData.nt.NTPOP3ReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.hongganju.communication.data.reportData.nt.NTSMTPReportData;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import com.hongganju.nt.dns.DNSResult;
import com.hongganju.nt.dns.HGJDNS;
import com.hongganju.s.mail.pop3.POP3Store;
import com.hongganju.s.mail.pop3.Protocol;
import com.hongganju.s.mail.smtp.SMTPTransport;
import com.hongganju.s.mail.util.HGJEmailFileUtil;
import com.hongganju.s.mail.util.PropUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Random;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;

/**
 * EmailAgent配置
 */
public class EmailAgent {
	
	/* 设置javamail 自己处理mailcap */
	static{
		Properties props = PropUtil.cloneSystemProp();  

		// The cast throws ClassCastException if the default CommandMap is not a MailcapCommandMap.
		MailcapCommandMap mc = (MailcapCommandMap)CommandMap.getDefaultCommandMap();  
		mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");  
		mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");  
		mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");  
		mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");  
		mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");  
		
		// Sets the default map, so every DataHandler in the JVM uses these handlers from here on.
		CommandMap.setDefaultCommandMap(mc);
		
		// Puts the store and transport class names into the Properties returned by
		// cloneSystemProp.
		props.put("mail.smtp.class", SMTPTransport.class.getName());
		props.put("mail.pop3.class", POP3Store.class.getName());
		props.setProperty("mail.pop3.socketFactory.fallback", "false");
	}
	
	/**
	 * Runs one POP3 receive and one SMTP send over SSL, then prints "ok"; exceptions thrown
	 * outside the tests' own try blocks propagate.
	 */
	public static void main(String[] args) throws MessagingException, IOException {
		NTPOP3Task param = new NTPOP3Task();
		param.setAuth(1);
    	param.setSsl(1);
    	param.setEmailServer("pop.gmail.com");
    	param.setEmailServerPort(995);
    	param.setReceiverName("receiver@example.com");
    	param.setReceiverPassword("PASSWORD");
    	EmailAgent.receiveOneEmail(param);
    	
    	NTSMTPTask smtpParam = new NTSMTPTask();
    	smtpParam.setSenderAuth(1);
    	smtpParam.setSenderSsl(1);
    	smtpParam.setAttachmentContentBase64("1231231231231");
    	smtpParam.setAttachmentName("test.txt");
    	smtpParam.setContent("测试");
    	smtpParam.setReceiver("receiver@example.com");
    	smtpParam.setSenderEmailServer("smtp.gmail.com");
    	smtpParam.setSenderEmailServerPort(465);
    	smtpParam.setSenderName("sender@example.com");
    	smtpParam.setSenderPassword("PASSWORD");
    	smtpParam.setTitle("测试邮件");
    	EmailAgent.sendOneEmail(smtpParam);
    	
		System.out.println("ok");
		}
	
	public static NTPOP3ReportData receiveOneEmail(NTPOP3Task param) throws MessagingException, IOException 
    	{
    		if(param == null){
    			return null;
    		}
    		Properties pop3Prop = PropUtil.cloneHGJProp();
    		
    		//设置服务器端口
    		if(param.getEmailServerPort() == null){
    			// The socket-factory port is set equal to the mail port, so an SSL factory
    			// connects to the same port.
    			pop3Prop.setProperty("mail.pop3.port", "995");
    			pop3Prop.setProperty("mail.pop3.socketFactory.port", "995");
    		}else{
    			pop3Prop.setProperty("mail.pop3.port",param.getEmailServerPort().toString());
    			pop3Prop.setProperty("mail.pop3.socketFactory.port",param.getEmailServerPort().toString());
    		}
    		
    		//设置ssl
    		if(param.getSsl() != 0){
    			// Only the value 1 installs the SSL socket factory; other non-zero values leave
    			// plain sockets.
    			if(param.getSsl() == 1){
    				pop3Prop.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
    			}
    		}
    		
    		NTPOP3ReportData result = new NTPOP3ReportData();
    		result.setEmailAddress(param.getReceiverName());
    		// A DNS failure returns a report with code "20" without throwing.
    		DNSResult dns = HGJDNS.resolveServer(param.getEmailServer());
    		if (dns == null || dns.getServerIp() == null || dns.getServerIp().trim().equals("")) {
    			result.setErrorCode("20");
    			result.setErrorDescription("dns失败，地址" + param.getEmailServer() + "没有找到IP地址");
    			result.setTestResult(NTReportDataBase.TEST_FAIL);
    			return result;
    		}
    		result.setDnsTime((int)dns.getDnsTime());
    		result.setServerIP(dns.getServerIp());
    		
    		// The clock starts after DNS; the DNS time is added to the total separately below.
    		long startTime = System.currentTimeMillis();
    		Session session = Session.getInstance(pop3Prop, null); 
    		POP3Store store = null;
    		Folder folder = null;

        	try {
				// the port set above, 995 when the task has none
				URLName urln = new URLName("pop3", dns.getServerIp()
						, Integer.parseInt(pop3Prop.getProperty("mail.pop3.port"))
						, null
						, param.getReceiverName()
						, param.getReceiverPassword());

				// The port in the URLName is parsed back from the properties set above.
				store = (POP3Store) session.getStore(urln);
				store.connect();
             	
				Protocol p;
             	
             	p = store.getProtocol();
             	
             	folder = store.getFolder("INBOX");
             	// Opened read-only, so closing the folder later cannot delete mail.
             	folder.open(Folder.READ_ONLY);              		
				Message[] message = folder.getMessages();
				
				System.out.println(store.getProtocol().receivedBytes);
				
				// 只读取第一封邮件 (an empty inbox has none to read)
				for (int i = 0, n = Math.min(1, message.length); i < n; i++) {  
					
				    // Only the first message is used, and for multipart content only its first
				    // body part.
				    Part part = message[i];  
					    Object o = part.getContent();  
				    if (o instanceof Multipart) {  
				    	part = ((Multipart)o).getBodyPart(0);  
				    }  
				    
				    System.out.println(store.getProtocol().receivedBytes);

				    String ct = part.getContentType();   
				    // Text parts are read line by line and the lines are discarded, so the whole
				    // body passes through the protocol's byte counter. Other content types are not
				    // read beyond getContent().
				    if (ct.startsWith("text/plain") ||   
				    		ct.startsWith("text/html")) {   
				      InputStream is = part.getInputStream();   
				      BufferedReader reader = new BufferedReader(new InputStreamReader(is));   
				      String thisLine = reader.readLine();   
				      while (thisLine != null) { 
				    	  
				        thisLine = reader.readLine();   
				      }   
				      reader.close();
				    }  
				  }  
				p = store.getProtocol();
				
				// The end time is stamped after reading, so it covers the transfer. downSpeed is
				// bytes per millisecond: 50000 bytes over 500 ms gives 100.
				p.endTime = System.currentTimeMillis();
				
				// The connect time is kept only when positive; firstByteTime below has no such
				// guard.
				if(p.connectTime - p.startTime > 0){
					result.setConnectTime((int)(p.connectTime - p.startTime));
				}
                                
                if(p.endTime - p.startTime > 0){
                	result.setDownSpeed( (float)p.receivedBytes / (p.endTime - p.startTime));
                }
                result.setFirstByteTime((int)(p.firstByteTime - p.startTime));

                long endTime = System.currentTimeMillis();            	
               	// For example, 800 ms of mail work plus 40 ms of DNS gives a total of 840.
               	int totalTime = (int)(endTime-startTime);
               	if (result.getDnsTime() != null) {
               		totalTime += result.getDnsTime();
               	}
               	result.setTotalTime(totalTime);
               	result.setTestResult(NTReportDataBase.TEST_SUCCESS);
				
        	} catch (Exception e) {
        		// Exceptions raised inside this try never reach the caller, so POP3Agent's codes
        		// cover only failures thrown outside it.
        		result.setTestResult(NTReportDataBase.TEST_FAIL);
        		result.setErrorDescription(e.getMessage());
			} finally {
				// ends the POP3 session (QUIT) whether the test passed or not
				try {
					// Closes the folder with false (no expunge), then closes the store whatever
					// the test outcome.
					if (folder != null && folder.isOpen())
						folder.close(false);
					if (store != null)
						store.close();
				} catch (MessagingException e) {
				}
			}
            return result;
        	}
    
    public static NTSMTPReportData sendOneEmail(NTSMTPTask param) throws MessagingException, IOException 
    	{
    		if(param == null){
    			return null;
    		}
    		Properties smtpProp = PropUtil.cloneHGJProp();
    		
    		//设置服务器端口
    		if(param.getSenderEmailServerPort() == null){
    			// Defaults to port 465 when the task gives none, mirrored into the socket-factory
    			// port.
    			smtpProp.setProperty("mail.smtp.port", "465");
    			smtpProp.setProperty("mail.smtp.socketFactory.port", "465");
    		}else{
    			smtpProp.setProperty("mail.smtp.port", param.getSenderEmailServerPort().toString());
    			smtpProp.setProperty("mail.smtp.socketFactory.port", param.getSenderEmailServerPort().toString());
    		}
    		
    		// Authentication is requested only when senderAuth is exactly 1; a null value skips
    		// it.
    		if(param.getSenderAuth()!=null&&param.getSenderAuth()==1){
    			smtpProp.put("mail.smtp.auth", "true");
    		}
    		
    		if(param.getSenderSsl() != 0){
    			if(param.getSenderSsl() == 1){
    				smtpProp.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
    			}
    		}
    		NTSMTPReportData result = new NTSMTPReportData();
    		result.setEmailAddress(param.getSenderName());
            DNSResult dns = HGJDNS.resolveServer(param.getSenderEmailServer());
            
    		if (dns == null || dns.getServerIp() == null || dns.getServerIp().trim().equals("")) {
    			result.setErrorCode("20");
    			result.setErrorDescription("dns失败，地址" + param.getSenderEmailServer() + "没有找到IP地址");
    			result.setTestResult(NTReportDataBase.TEST_FAIL);
    			return result;
    		}
    		// The resolved IP becomes the host that transport.connect() uses below.
    		smtpProp.put("mail.smtp.host", dns.getServerIp());
    		result.setDnsTime((int)dns.getDnsTime());
    		result.setServerIP(dns.getServerIp());
    		
            String title = param.getTitle();
            String receiver = param.getReceiver();
            String content = param.getContent();
            String attachment = param.getAttachmentContentBase64();
    		String attachment_name = param.getAttachmentName();
    		System.out.println("内容长度："+content.length());
    		System.out.println("附件长度："+(attachment == null ? 0 : attachment.length()));

    		
    		long startTime = System.currentTimeMillis();
    		Transport transport = null;
    		String filename = null;
    		
        	try {
        			Session session = Session.getInstance(smtpProp, null);

        			SMTPTransport smtp = null;
        			
                    MimeMessage message = new MimeMessage(session); 
                    message.setFrom(new InternetAddress(param.getSenderName())); 
                    message.addRecipient(Message.RecipientType.TO, 
                        new InternetAddress(receiver)); 

                    message.setSubject(title); 
                    
                    // The text body is added as the first part and any attachment as the second.
                    MimeBodyPart messageBodyPart = new MimeBodyPart();   
                    messageBodyPart.setText(content);   

                    Multipart multipart = new MimeMultipart(); 

                    multipart.addBodyPart(messageBodyPart);
                    
                    MimeBodyPart mbp = null;
                    //设置附件
                    if(attachment != null){
                    	// A missing attachment name falls back to a default file name.
                    	if(attachment_name == null){
                    		attachment_name = "测试附件.txt";
                    	}
	                    mbp = new MimeBodyPart();
	                    Random random = new java.util.Random();
	                    int r = random.nextInt(100);
	                    HGJEmailFileUtil.mkdir("./tmp");
	                    // A random prefix from 0 to 99 is placed before the attachment name, and
	                    // getName() strips any directory parts from that name.
	                    filename = "./tmp/" + r + new File(attachment_name).getName();
	                    // The attachment string is written to the temporary file, which then backs
	                    // the attachment's DataHandler.
	                    HGJEmailFileUtil.write(filename,attachment);
	                    FileDataSource fileDS = new FileDataSource(filename);   
	                    mbp.setDataHandler(new DataHandler(fileDS));   
	                    mbp.setFileName(attachment_name);   
	                    multipart.addBodyPart(mbp);
                    }
                    
                    
                    message.setContent(multipart);  
                    
                   
                    transport = session.getTransport("smtp");
                    if (transport instanceof SMTPTransport) {
    					smtp = (SMTPTransport) transport;
    					
    					// The byte counter is preloaded with the content and attachment sizes in
    					// the platform default charset, and only when the transport is an
    					// SMTPTransport.
    					smtp.uploadBytes += content.getBytes().length; 
    					if(attachment != null)
    						smtp.uploadBytes += attachment.getBytes().length; 
    				}
                    transport.connect((String)smtpProp.get("mail.smtp.host"),
                    		param.getSenderName(),
                    		param.getSenderPassword());
                    
					transport.sendMessage(message, message.getAllRecipients());
                    
                    // The transport is closed before its timing fields are read.
                    transport.close(); 
                    
				// Success and timings are recorded only for an SMTPTransport; otherwise no test
				// result is set here.
				if (transport instanceof SMTPTransport) {
					result.setConnectTime((int)smtp.connectTime);
					long endTime = System.currentTimeMillis();            	
                   	int totalTime = (int)(endTime-startTime);
                   	if (result.getDnsTime() != null) {
                   		totalTime += result.getDnsTime();
                   	}
                   	result.setTotalTime(totalTime);
                   	result.setUploadSpeed(smtp.uploadSpeed);
                   	result.setFirstByteTime((int) smtp.smtpFirstByteTime);
                   	result.setTestResult(NTReportDataBase.TEST_SUCCESS);
                   	
					System.out.println("上传字节总数(KB/S):"+smtp.uploadBytes);
				}
				System.out.println("连接时间 S："+result.getConnectTime());
				System.out.println("总时间 S："+result.getTotalTime());
				System.out.println("上传速度 KB/S"+result.getUploadSpeed());

             	} catch (Exception e) {
            		result.setTestResult(NTReportDataBase.TEST_FAIL);
            		result.setErrorDescription(e.getMessage());
    			} finally {
    				// also when the connect or the send threw
    				try {
    					// Closes the transport only if it is still connected, as happens when the
    					// send threw.
    					if (transport != null && transport.isConnected())
    						transport.close();
    				} catch (MessagingException e) {
    				}
    				// filename is set before the write, so the file is deleted even if writing it
    				// failed.
    				if(filename != null)
    					HGJEmailFileUtil.delete(filename);
    			}
            return result;
        	}
    
    
}

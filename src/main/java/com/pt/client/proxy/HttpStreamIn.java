/*
 * Splits an HTTP byte stream into header strings and body chunks on its own thread, passing each
 * to an IHttpStreamInListener with the caller's userObj. run scans a 4096-byte buffer for the
 * blank line that ends a header and takes the body length from that header. It then hands out body
 * bytes until that length is used up, ending each message with a zero-length receiveBody. Call
 * start after construction; closed follows whenever run ends, including after an exception.
 */
package com.pt.client.proxy;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpStreamIn implements Runnable {
	InputStream stream;
	IHttpStreamInListener listener;
	Thread thread;
	Object userObj;
	public HttpStreamIn(InputStream stream,IHttpStreamInListener listener,Object userObj) {
		this.stream = stream;
		this.listener = listener;
		this.userObj = userObj;
		this.thread = new Thread(this);
	}
	public void start() {
		this.thread.start();
	}
	public void stop() {
		this.thread.interrupt();
	}
	@Override
	public void run() {
		byte[] buffer = new byte[4096];
		int bufferLen=0;
		String head=null;
		int bodyLen= -1;	//数据长度
		int bodyLeft = -1;	//读取还剩下的长度
		boolean connectionClose = false;
		try {
			while(true) {
				int count = stream.read(buffer,bufferLen,buffer.length-bufferLen);
				if(count<=0) {
					//流结束，把缓冲中剩余的数据交出去
					if(listener!=null)
						listener.receiveBody(buffer, 0, bufferLen,userObj);
					break;
				}
				if(count>0) {
					if(bufferLen==0 && head==null) {
						if(listener!=null)
							listener.receiveFirstByte(userObj);
					}
					bufferLen += count;
				}
				if(head==null) {
					// Only newly read bytes are scanned, but the test looks three bytes back, so a
					// CRLFCRLF split across two reads is still found; e.g. with 100 bytes held and
					// 50 read, i runs 100..149.
					int i=bufferLen-count;
					if(i<3) i=3;
					for(;i<bufferLen;i++) {
						if(buffer[i]=='\n' && buffer[i-2]=='\n' && buffer[i-1]=='\r' && buffer[i-3]=='\r') {
							head = new String(buffer,0,i+1,"ISO-8859-1");
							System.arraycopy(buffer, i+1, buffer, 0, bufferLen-i-1);
							bufferLen -= i+1;
							bodyLen = this.getContentLen(head);		//判断是否包含"Content-Length"
							if(bodyLen>=0) bodyLeft=bodyLen;
							int statusCode = this.getStatusCode(head);	//请求头(无状态码)和1xx/204/304没有数据，其余无长度的读到连接关闭
							// Requests have no status line, so getStatusCode gives -1 and they get
							// an empty body unless Content-Length is set; other messages without a
							// length stay at -1 and are streamed until the input ends.
							if((statusCode<200 || statusCode==204 || statusCode==304) && bodyLen<0) {
								bodyLen=0;
								bodyLeft=0;
							}
							connectionClose = this.needClose(head);
							if(listener!=null)
								listener.receiveHead(head,userObj);
							break;
						}
					}
				}
				if(bodyLen>=0) {
					if(bodyLeft>0 && bufferLen>0) {
						int curBufferLen = bufferLen;
						// With bodyLeft 10 and 25 bytes buffered, 10 are delivered and 15 stay at
						// the front of the buffer for the next message.
						if(bufferLen>bodyLeft) curBufferLen=bodyLeft;
						if(listener!=null)
							listener.receiveBody(buffer, 0, curBufferLen,userObj);	//到达得body数据
						System.arraycopy(buffer, curBufferLen, buffer, 0, bufferLen-curBufferLen);
						bufferLen -= curBufferLen;
						bodyLeft -= curBufferLen;
					}
					if(bodyLeft<=0) {
						if(listener!=null)
							listener.receiveBody(buffer, 0, 0,userObj);	//body的最后包结束
						head=null;
						bodyLen=-1;
						bodyLeft=-1;
						if(connectionClose==true) break;
					}
				} else {
					if(listener!=null)
						listener.receiveBody(buffer, 0, bufferLen,userObj);
					bufferLen=0;
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(listener!=null) listener.closed(userObj);
		}
	}
	int getContentLen(String head) {
		Matcher m = patternOfContentLen.matcher(head);
		if(m.find()) {
			return Integer.valueOf(m.group(1).trim());
		}
		return -1;
	}
	int getStatusCode(String head) {
		Matcher m = patternOfStatusCode.matcher(head);
		if(m.find()) {
			return Integer.valueOf(m.group(1));
		}
		return -1;
	}
	boolean needClose(String head) {
		Matcher m = patternOfConnection.matcher(head);
		if(m.find()) return false;
		// A keep-alive header always keeps the connection; otherwise close unless the first line
		// has HTTP/1.1 and there is no close header, so HTTP/1.0 without a Connection header gives
		// true.
		return !patternOfHttp11.matcher(head).find() || patternOfClose.matcher(head).find();	//HTTP/1.1默认保持连接
	}
	
	static Pattern patternOfContentLen = Pattern.compile("Content-Length\\s*:([^\r]+)",Pattern.CASE_INSENSITIVE);
	static Pattern patternOfStatusCode = Pattern.compile("\\AHTTP/[^ ]+\\s+([0-9]+)",Pattern.CASE_INSENSITIVE);
	static Pattern patternOfConnection = Pattern.compile("Connection\\s*:\\s*keep-alive",Pattern.CASE_INSENSITIVE);
	static Pattern patternOfClose = Pattern.compile("Connection\\s*:\\s*close",Pattern.CASE_INSENSITIVE);
	static Pattern patternOfHttp11 = Pattern.compile("\\A[^\r\n]*HTTP/1\\.1",Pattern.CASE_INSENSITIVE);
}

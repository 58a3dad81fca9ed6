/*
 * Callbacks from HttpStreamIn; a zero count in receiveBody marks the end of a message or of the
 * stream.
 */
package com.pt.client.proxy;

public interface IHttpStreamInListener {
	public void receiveFirstByte(Object userObj);
	public void receiveHead(String head,Object userObj);
	public void receiveBody(byte[] buffer,int start,int count,Object userObj);
	public void closed(Object userObj);
}

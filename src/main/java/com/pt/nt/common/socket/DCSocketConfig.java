/*
 * Socket constants shared by client and server: buffer sizes and the inner port.
 */
package com.pt.nt.common.socket;

public class DCSocketConfig {
    public static final int SEND_BUFFER_SIZE = 1024 * 100;
    public static final int RECV_BUFFER_SIZE = 2 * 1024 * 1024;
    public static final int innerPort = 13307;
}

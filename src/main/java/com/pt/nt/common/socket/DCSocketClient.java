/*
 * Sends one framed request over TCP to the inner port of a given host and returns the reply body.
 * sendMessage connects, writes a text header of the form length:type, followed by the body bytes,
 * then hands the input stream to DCSocketParser, which reads a reply in the same layout. It closes
 * the streams and socket afterwards. The result is null when the connection fails or the parser
 * rejects the reply.
 */
package com.pt.nt.common.socket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

public class DCSocketClient {

    public static String sendMessage(int type, String body, String ip) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        Socket socket = null;
        try {
            socket = new Socket(ip, DCSocketConfig.innerPort);
            in = new BufferedInputStream(socket.getInputStream());
            out = new BufferedOutputStream(socket.getOutputStream());
            socket.setReceiveBufferSize(DCSocketConfig.RECV_BUFFER_SIZE);
        } catch (Exception e1) {
            e1.printStackTrace();
            // Returns before anything is sent when connecting or opening the streams fails.
            return null;
        }
        byte[] bodyBytes = body.getBytes();
        StringBuffer buf = new StringBuffer();
        buf.append(type).append(",");
        // The length counts the body bytes plus the "type," text but not the "len:" prefix; for
        // type 1 and body "abc", buf is "1," so len is 3 + 2 = 5 and the header becomes "5:1,".
        int len = bodyBytes.length + buf.length();
        buf.insert(0, ":");
        buf.insert(0, len);
        String request = buf.toString();
        try {
            out.write(request.getBytes());
            out.write(bodyBytes);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DCSocketParser parser = new DCSocketParser();
        String result = null;
        // result stays null unless a whole reply frame is parsed.
        if (parser.parse(in)) {
            result = parser.getBody();
        }
        try {
            in.close();
            out.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends a sample type-1 message to the local host and prints the reply body or null.
     */
    public static void main(String[] args) {
        System.out.println(sendMessage(1, "1234566123123123", "localhost"));
    }
}

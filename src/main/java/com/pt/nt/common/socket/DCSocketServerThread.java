package com.pt.nt.common.socket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Serves one request of the inner socket server: "<len>:<type>,<body>" in, the answer back in the
 * same framing; a null answer closes the connection without a reply.
 */
public class DCSocketServerThread extends Thread {
	private Socket client;
	private BufferedOutputStream out;
	private BufferedInputStream in;

	/**
	 * The thread closes client after one request; in and out are expected to be the streams of
	 * that socket.
	 */
	public DCSocketServerThread(Socket client, BufferedOutputStream out, BufferedInputStream in) {
		this.client = client;
		this.out = out;
		this.in = in;
	}

	@Override
	public void run() {
		try {
			DCSocketParser parser = new DCSocketParser();
			// A request that does not parse gets no reply, but the socket is still closed.
			if (parser.parse(in)) {
				String result = new MessageDistributerImpl().process(parser.getType(), parser.getBody(),
						client.getInetAddress().getHostAddress(), client.getPort());
				if (result != null) {
					byte[] body = result.getBytes();
					String head = parser.getType() + ",";
					// The length counts the head and the body; for example, type 7 with the answer
					// ok is sent as 4:7,ok.
					out.write(((body.length + head.length()) + ":" + head).getBytes());
					out.write(body);
					out.flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

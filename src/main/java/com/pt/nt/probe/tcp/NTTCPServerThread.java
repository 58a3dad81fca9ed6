/*
 * Listens on a port and starts one NTTCPServerSocketHandler thread per accepted connection. The
 * constructor binds with a backlog of 10000 and starts the accept loop on a new thread.
 * ifRunServer both keeps that loop going and answers isAlive. stopServer clears the flag and
 * closes the socket, which makes a blocked accept throw and ends the loop.
 */
package com.pt.nt.probe.tcp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class NTTCPServerThread implements Runnable {
	private ServerSocket server_socket;
	private boolean ifRunServer = true;
	/**
	 * Static, so every instance shares it: each constructor replaces it with its own accept
	 * thread, and stopServer joins and then clears it.
	 */
	static Thread t = null;

	public NTTCPServerThread(int port) {
		try {
			server_socket = new ServerSocket(port, 10000);
			// Stays true only if binding worked; an IOException sets it false below.
			ifRunServer = (server_socket).isBound();
			t = new Thread(this);
			t.start();
		} catch (IOException e) {
			ifRunServer = false;
			e.printStackTrace();
		}

	}

	@Override
	public void run() {

		try {
			while (ifRunServer) {
				// 得到一个连接，此方法阻塞
				Socket client = server_socket.accept();

				// 启动一个线程去处理这个请求
				Runnable running = new NTTCPServerSocketHandler(client);
				Thread newClientThread = new Thread(running);
				newClientThread.start();

				// The 50 ms pause after each accept allows about 20 new connections per second.
				Thread.sleep(50);
			}
		} catch (InterruptedException e) {

		} catch (IOException e1) {

		}
	}

	public void stopServer() {

		try {

			ifRunServer = false;

			if (server_socket != null) {
				server_socket.close();
			}

			if (t != null) {
				// Waits at most 100 ms for the accept thread to end.
				t.join(100);
			}
		} 
		catch (InterruptedException ex){
			System.out.println("socket服务器线程终止异常！！！");
			}	
		catch (IOException e) {
			e.printStackTrace();
		} finally {
			t = null;
		}
	}

	public boolean isAlive() {
		return ifRunServer;
	}

	/**
	 * Polls liveness once a second for up to three seconds, then stops the server and checks both
	 * the flag and the extra thread.
	 */
	public static void main(String[] args) {
		NTTCPServerThread server = new NTTCPServerThread(1234);
		Thread t = new Thread(server);
		t.start();

		int i = 0;
		while (server.isAlive() && i < 3) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			i++;
			System.out.println("run " + i);
		}

		server.stopServer();

		if (server.isAlive() || t.isAlive()) {
			System.out.println("没关掉");
		}

	}
}

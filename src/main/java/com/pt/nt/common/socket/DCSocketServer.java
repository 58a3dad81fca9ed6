/*
 * Runs a TCP listener on a background thread and hands each accepted connection, with buffered
 * streams around it, to a new DCSocketServerThread. start sets the running flag and launches the
 * loop, which opens the ServerSocket itself, so the socket exists only once that thread has run.
 * stop clears the flag and closes the ServerSocket, which makes the blocked accept throw. Because
 * the flag is already false, that exception is not printed and the loop ends.
 */
package com.pt.nt.common.socket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class DCSocketServer {
    private ServerSocket socket;
    private boolean isRunning = false;
    private int port = DCSocketConfig.innerPort;
    private Thread thread;

    public DCSocketServer() {
        port = DCSocketConfig.innerPort;
    }

    public DCSocketServer(int port) {
        this.port = port;
    }

    public void stop() {
        isRunning = false;
        try {
            this.socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        isRunning = true;
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    // If the port cannot be bound the thread logs and ends, and nothing listens
                    // even though isRunning stays true.
                    socket = new ServerSocket(port);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                while (isRunning) {
                    try {
                        Socket client = socket.accept();
                        BufferedOutputStream out = new BufferedOutputStream(
                                client.getOutputStream());
                        BufferedInputStream in = new BufferedInputStream(
                                client.getInputStream());
                        // Each client gets its own thread, so the loop goes straight back to
                        // accept.
                        DCSocketServerThread thread = new DCSocketServerThread(
                                client, out, in);
                        thread.start();
                    } catch (Exception e) {
                        if (isRunning) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Starts a server on the inner port and holds main for 5 * 60 * 1000 = 300000 ms; the listener
     * thread is not a daemon, so it keeps running after main returns.
     */
    public static void main(String[] args) {
        DCSocketServer socketserver = new DCSocketServer(DCSocketConfig.innerPort);
        socketserver.start();
        try {
            Thread.sleep(5 * 60 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

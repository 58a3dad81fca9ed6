/*
 * Routes a received message by its numeric type and returns the reply.
 */
package com.pt.nt.common.socket;

public interface MessageDistributer {
    public String process(int type, String body, String ip, int port);
}

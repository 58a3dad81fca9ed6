/*
 * Produces a reply string for a request received from a given peer address and port.
 */
package com.pt.nt.common.socket;

public interface DataProvider {
    public String retreive(String request, String ip, int port);
}

/*
 * Maps message type 8 to a throughput TCP receiver and type 9 to a SIP data provider. It creates a
 * fresh provider per call and returns its reply; any other type is only logged and yields null.
 */
package com.pt.nt.common.socket;

import com.pt.nt.probe.throughput.impl.tcp.ThroughputTCPReceiver;
import com.pt.sipphone.dataprovider.SIPDataProvider;

public class MessageDistributerImpl implements MessageDistributer {

    @Override
    public String process(int type, String body, String ip, int port) {
        DataProvider provider;
        switch (type) {
        case 8:
            System.out.println("receive:" + body);
            provider = new ThroughputTCPReceiver();
            return provider.retreive(body, ip, port);
        case 9:
            System.out.println("receive:" + body);
            provider = new SIPDataProvider();
            return provider.retreive(body, ip, port);
        default:
            System.out.println("default:" + body);
            // Logs the body's character count, which can differ from its byte length.
            System.out.println("报文长度:" + body.length());
            break;
        }

        return null;
    }
}

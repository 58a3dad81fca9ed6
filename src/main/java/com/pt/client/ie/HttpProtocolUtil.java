/*
 * Sends a prebuilt raw HTTP request over a plain or TLS socket and reads the response only to
 * measure it, recording the header text and the header, body and total sizes while discarding the
 * body bytes. The URL overload picks the protocol and a default port. The core overload connects
 * to the host named in the request's Host header, writes the request and reads into a 4096-byte
 * buffer, handling Content-Length, chunked and close-delimited bodies. On an error the URL
 * overload gives null and the core overload gives a partly filled result. main is a manual trial.
 */
package com.pt.client.ie;

import java.io.InputStream;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import lotusroots.algorithms.common.Pair;
import lotusroots.algorithms.util.LogUtil;

public class HttpProtocolUtil {
    public static enum ProtocolType{
        Http,
        Https,
    }

    /**
     * length counts the bytes received, or is the header size plus the declared Content-Length.
     * headlen is the header size including the blank line. datalen is the declared body size or
     * the sum of chunk sizes.
     */
    public static class HttpResponseInfo{
        public String head;
        public int    length;
        public int    headlen;
        public int    datalen;
    }

    /**
     * A port given in the URL overrides the default. The host is always taken from the request's
     * Host header, and a port in that header overrides this one as well. Any exception, such as a
     * malformed URL, gives null.
     */
    public static HttpResponseInfo getResponse(String head,String url,int timeoutSeconds){
        try{
            URL u = new URL(url);
            ProtocolType pt = null;
            int port = 0;
            if("http".equals(u.getProtocol())){
                port = 80;
                pt = ProtocolType.Http;
            }else if("https".equals(u.getProtocol())){
                port = 443;
                pt = ProtocolType.Https;
            }
            if(u.getPort()>0){
                port = u.getPort();
            }
            return getResponse(head,pt,port,timeoutSeconds);
        }catch(Exception e){
            return null;
        }
    }

    public static HttpResponseInfo getResponse(String head,ProtocolType type,int port,int timeoutSeconds){
        HttpResponseInfo ret = new HttpResponseInfo();
        Socket s = null;
        try{
            // A negative port falls back to 80 or 443 depending on the protocol.
            if(port<0){
                if(type==ProtocolType.Http){
                    port = 80;
                }else if(type==ProtocolType.Https){
                    port = 443;
                }
            }
            String hostport = HttpHeadUtil.getHost(head);
            // The method returns null without connecting when the request has no Host header.
            if(hostport==null) return null;
            String host = hostport;
            int pos = -1;
            // A port after the colon in the Host header wins over the argument. For example,
            // "Host: example.com:8443" connects to port 8443 whatever was passed in.
            if((pos=hostport.indexOf(":"))>0){
                host = hostport.substring(0,pos);
                port = Integer.valueOf(hostport.substring(pos+1));
            }

            if(type==ProtocolType.Http){
                s = new Socket(host,port);
            }else{
                s = SSLSocketFactory.getDefault().createSocket(host, port);
                SSLParameters sslParams = ((SSLSocket)s).getSSLParameters();
                // Endpoint identification makes the TLS handshake check the server certificate
                // against the host name.
                sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                ((SSLSocket)s).setSSLParameters(sslParams);
            }
            // The timeout applies to each read. A read that times out throws, and the catch
            // returns whatever has been measured so far.
            s.setSoTimeout(timeoutSeconds*1000);
            s.getOutputStream().write(head.getBytes());

            InputStream in = s.getInputStream();
            byte[] buffer = new byte[4096];
            int datapos = 0;
            int contentlen = -1;
            boolean onlyOneBlock = false;
            boolean hasHead = false;
            boolean isChunkedEncoding = false;

            readLoop:
            while(true){
                // Consumed bytes are shifted out, so reads always append after the data still
                // held. If 4096 bytes arrive without a blank line, free becomes 0, read returns 0
                // and the loop ends.
                int free = buffer.length-datapos;
                int count = in.read(buffer,datapos,free);
                if(count<=0){
                    break;
                }
                datapos += count;
                ret.length += count;

                if(!hasHead){
                    int len = findHeadLen(buffer,datapos);
                    if(len>0){
                        String respHead = new String(buffer,0,len);
                        contentlen = HttpHeadUtil.getContentLength(respHead);
                        // When the header has Content-Length, the result comes from the declared
                        // size and reading stops before the body. For example, a 200-byte header
                        // with Content-Length 1000 gives headlen 200, datalen 1000 and length
                        // 1200.
                        if(contentlen>=0){
                            onlyOneBlock = true;
                        }
                        if(ret.head==null){
                            ret.head = respHead;
                            if(contentlen>=0){
                                ret.headlen = len;
                                ret.length = len+contentlen;
                                ret.datalen = contentlen;
                                break;
                            }
                        }
                        hasHead = true;
                        isChunkedEncoding = HttpHeadUtil.isChunkedEncoding(respHead);
                        // The header bytes are dropped from the buffer, so offset 0 is always the
                        // start of unconsumed body data.
                        System.arraycopy(buffer,len,buffer,0,datapos-len);
                        datapos -= len;
                        ret.headlen += len;
                    }
                }

                // consume the body, chunk by chunk when chunked encoding is used
                if(hasHead) do{
                    // With chunked encoding, contentlen becomes the whole chunk, including the
                    // size line and both CRLFs, so the skip below drops it entirely. A size line
                    // that is not yet complete leaves contentlen at -1, and more data is read.
                    if(contentlen<0&&isChunkedEncoding)
                    {
                        Pair<Integer,Integer> chunkedLen = findChunkedContentLen(buffer,datapos);
                        if(chunkedLen!=null){
                            contentlen = chunkedLen.getValue();
                            ret.datalen += chunkedLen.getKey();
                            // A zero-size chunk is the last one; reading ends once its bytes have
                            // been consumed.
                            if(chunkedLen.getKey()==0){
                                onlyOneBlock = true;
                            }
                        }
                    }
                    // Only the bytes held can be skipped. For example, with contentlen 32 and
                    // datapos 20, 20 bytes are dropped and 12 remain to be skipped from the next
                    // read.
                    if(contentlen>0) {
                        int skipcount = contentlen>datapos?datapos:contentlen;
                        System.arraycopy(buffer,skipcount,buffer,0,datapos-skipcount);
                        contentlen -= skipcount;
                        datapos -= skipcount;
                    }
                    // Without a length or chunking, the body runs until the connection closes; its
                    // bytes are discarded, while length still counts them.
                    if(contentlen<0&&!isChunkedEncoding){
                        datapos = 0;
                    }
                    // A nonzero remainder means more data is needed, so control goes back to
                    // reading.
                    if(contentlen!=0){
                        break;
                    }
                    if(onlyOneBlock){
                        break readLoop;
                    }
                    // Resetting to -1 makes the next pass parse the next chunk's size line from
                    // the buffer start, so several chunks already in the buffer are handled
                    // without another read.
                    contentlen = -1;
                }while(isChunkedEncoding);
            }
            s.close();
            return ret;
        }catch(Exception e){
            try{
                if(s!=null){
                    s.close();
                }
            }catch(Exception e2){
            }
            // An exception, such as a timeout or a bad chunk size, still yields the partly filled
            // result.
            return ret;
        }finally{
            try{
                if(s!=null){
                    s.close();
                }
            }catch(Exception e2){
            }
        }
    }

    /**
     * Returns null if the buffer starts with CR, holds no data or does not yet hold the CR that ends
     * the size line. A chunk extension after ';' is
     * ignored. For "1a\r\n" the result is key 26 and value 2+2+26+2 = 32.
     */
    private static Pair<Integer,Integer> findChunkedContentLen(byte data[],int datalen){
        int len = 0;
        while(len<datalen&&data[len]!='\r') len++;
        if(len<=0||len>=datalen) return null;
        int hexlen = 0;
        while(hexlen<len&&data[hexlen]!=';') hexlen++;
        if(hexlen<=0) hexlen = len;

        Pair<Integer,Integer> ret = new Pair<Integer, Integer>();
        // A size line that is not plain hex throws NumberFormatException, which getResponse
        // catches.
        int bodylen = Integer.valueOf(new String(data,0,hexlen),16);
        ret.setKey(bodylen);
        ret.setValue(len+2+bodylen+2);
        return ret;
    }

    /**
     * Returns the offset just past the first CRLF CRLF, which is the header length including the
     * blank line; for example, a blank line whose CR is at 96 gives 100. It returns -1 if no blank
     * line is present yet.
     */
    private static int findHeadLen(byte data[],int datalen){
        for(int idx=0;idx<datalen-3;idx++){
            if( data[idx]=='\r' &&
                    data[idx+2]=='\r' &&
                    data[idx+1]=='\n' &&
                    data[idx+3]=='\n'
                    )
                return idx+4;
        }
        return -1;
    }

    public static void main(String args[]){
        String head =
                "GET / HTTP/1.1\r\n"+
                        "Host: www.baidu.com\r\n"+
                        "User-Agent: Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.3) Gecko/20100401 Firefox/3.6.3\r\n"+
                        "Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n"+
                        "Accept-Language: zh-cn,zh;q=0.5\r\n"+
                        "Accept-Encoding: gzip,deflate\r\n"+
                        "Accept-Charset: GB2312,utf-8;q=0.7,*;q=0.7\r\n"+
                        "Keep-Alive: 115\r\n"+
                        "Connection: keep-alive\r\n"+
                        "Cookie: BAIDUID=A793C3163A7A3AF756953B7C1680416A:FG=1\r\n"+
                        "\r\n"
                ;

        head =
                "GET / HTTP/1.1\r\n"+
                        "Host: www.qq.com\r\n"+
                        "User-Agent: Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.3) Gecko/20100401 Firefox/3.6.3\r\n"+
                        "Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n"+
                        "Accept-Language: zh-cn,zh;q=0.5\r\n"+
                        "Accept-Encoding: gzip,deflate\r\n"+
                        "Accept-Charset: GB2312,utf-8;q=0.7,*;q=0.7\r\n"+
                        "Keep-Alive: 115\r\n"+
                        "Connection: keep-alive\r\n"+
                        "Cookie: qq_index_skin_20101008=true; pgv_pvid=4234451680; pgv_r_cookie=1010242602171; pgv_flv=\r\n"+
                        "\r\n"
        ;

        head =
                "GET / HTTP/1.1\r\n"+
                        "Host: www.163.com\r\n"+
                        "User-Agent: Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.3) Gecko/20100401 Firefox/3.6.3\r\n"+
                        "Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n"+
                        "Accept-Language: zh-cn,zh;q=0.5\r\n"+
                        "Accept-Encoding: gzip,deflate\r\n"+
                        "Accept-Charset: GB2312,utf-8;q=0.7,*;q=0.7\r\n"+
                        "Keep-Alive: 115\r\n"+
                        "Connection: keep-alive\r\n"+
                        "Cookie: Province=020; City=0755; NTES_adText=2; locOfCh=south; theCity=59287; vjuids=-3e2e51213.12bf86e592b.0.78114e24f5f9b8; vjlast=1288363203.1288656581.13; _ntes_nnid=c5a3be5d9c9f16a6e1daf7b374d89775,0; _ntes_nuid=c5a3be5d9c9f16a6e1daf7b374d89775\r\n"+
                        "\r\n"
        ;
        // Sends the last assigned request over plain HTTP with port -1 and a 5-second read
        // timeout, then prints the measured result.
        HttpResponseInfo resp = getResponse(head,ProtocolType.Http,-1,5);
        System.out.println(LogUtil.toString(resp));
    }
}

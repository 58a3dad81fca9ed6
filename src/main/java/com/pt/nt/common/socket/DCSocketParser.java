/*
 * Reads one frame of the form length:type,body from a stream and keeps its type and decoded body
 * for the getters, which mean something only after parse returns true. parse collects header bytes
 * up to the comma and parses the two decimal numbers. It then derives the body length and reads
 * exactly that many bytes, reusing any that arrived with the header.
 */
package com.pt.nt.common.socket;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DCSocketParser {
    private int type;
    private String body;

    public int getType() {
        return type;
    }

    public String getBody() {
        return body;
    }

    public boolean parse(BufferedInputStream in) {
        byte[] buf = new byte[100];
        int readlen = 0;
        int lenSplit = -1;
        int typeSplit = -1;
        while (true) {
            int len = 0;
            try {
                // Each header read asks for at most 20 - readlen bytes, so the comma must fall
                // within the first 20 bytes; once 20 are buffered the request is for zero bytes,
                // read returns 0 and parse fails.
                len = in.read(buf, readlen, 20 - readlen);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            if (len == 0)
                return false;

            int start = readlen;
            readlen += len;

            for (int i = start; i < readlen; i++) {
                // The last colon before the comma ends the length field; the first comma ends the
                // scan.
                if (buf[i] == ':') {
                    lenSplit = i;
                } else if (buf[i] == ',') {
                    typeSplit = i;
                    break;
                }
            }

            if (readlen <= 0 || readlen > 40 || typeSplit >= 0) {
                break;
            }
        }

        if (lenSplit < 0 || typeSplit < 0)
            return false;

        String lenStr = new String(buf, 0, lenSplit);
        int allLen = 0;
        try {
            allLen = Integer.parseInt(lenStr);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        String typeStr = new String(buf, lenSplit + 1, typeSplit
                - (lenSplit + 1));
        try {
            type = Integer.parseInt(typeStr);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // The declared length also covers the type digits and comma: for "5:1,abc", lenSplit is 1
        // and typeSplit is 3, giving 5 - 2 = 3 body bytes.
        int bodyLen = allLen - (typeSplit - lenSplit);
        if (bodyLen < 0)
            return false;
        ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();

        // Bytes read past the comma during the header phase are the start of the body; any beyond
        // bodyLen are dropped.
        int bodyReaded = Math.min(readlen - (typeSplit + 1), bodyLen);

        if (bodyReaded > 0) {
            bodyOut.write(buf, typeSplit + 1, bodyReaded);
        } else {
            bodyReaded = 0;
        }
        byte[] chunk = new byte[1024];
        // Never asks for more than remains, so no bytes past this frame are consumed; a stream
        // that ends early makes parse fail.
        while (bodyReaded < bodyLen) {
            int len = 0;
            try {
                len = in.read(chunk, 0,
                        Math.min(chunk.length, bodyLen - bodyReaded));
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            if (len <= 0)
                return false;

            bodyOut.write(chunk, 0, len);
            bodyReaded += len;
        }
        // Decodes with the platform default charset, as the client encodes with it.
        body = new String(bodyOut.toByteArray());
        return true;
    }
}

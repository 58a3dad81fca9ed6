/*
 * Pulls single values out of raw HTTP header text with case-insensitive regular expressions,
 * taking the first match anywhere in the text instead of parsing line by line. Null input gives
 * null, -1, 0 or false, depending on the getter. When a header is absent, the getters return null,
 * except for content length, which gives -1, and status code, which gives 200.
 */
package com.pt.client.ie;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHeadUtil {
    /**
     * The value runs to the end of the line, so a port is kept; for example "Host: a.com:8080"
     * gives "a.com:8080", which HttpProtocolUtil then splits at the colon.
     */
    public static final Pattern m_patternOfHost = Pattern.compile(
            "Host:\\s*([^\r\n]{1,1024})",Pattern.CASE_INSENSITIVE);
    /**
     * Only GET or POST, in any case, followed by whitespace is matched; the captured target ends
     * at the first space.
     */
    public static final Pattern m_patternOfPath = Pattern.compile(
            "(?:Post|Get)\\s+([^ ]{1,4096})",Pattern.CASE_INSENSITIVE);
    public static final Pattern m_patternOfContent = Pattern.compile(
            "Content-Length:\\s*([^\r\n]{1,20})",Pattern.CASE_INSENSITIVE);
    public static final Pattern m_patternOfStatusCode = Pattern.compile(
            "HTTP/1.[01]\\s+([0-9]+)",Pattern.CASE_INSENSITIVE);
    public static final Pattern m_patternOfContentType = Pattern.compile(
            "Content-Type:\\s*([^\r\n]+)",Pattern.CASE_INSENSITIVE);
    public static final Pattern m_patternOfTransferEncoding = Pattern.compile(
            "Transfer-Encoding:\\s*([^\r\n]+)",Pattern.CASE_INSENSITIVE);

    public static String getHost(String head) {
        if (head == null) return null;
        Matcher m = m_patternOfHost.matcher(head);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    public static String getPath(String head) {
        if (head == null) return null;
        Matcher m = m_patternOfPath.matcher(head);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    public static int getContentLength(String head) {
        if (head == null) return -1;
        String ret = "-1";
        Matcher m = m_patternOfContent.matcher(head);
        if (m.find()) {
            ret = m.group(1);
        }
        // Integer.valueOf throws NumberFormatException if the captured value is not a plain
        // integer, for example when it has trailing spaces.
        return Integer.valueOf(ret);
    }

    public static int getStatusCode(String head) {
        if (head == null) return 0;
        String ret = "200";
        Matcher m = m_patternOfStatusCode.matcher(head);
        if (m.find()) {
            ret = m.group(1);
        }
        return Integer.valueOf(ret);
    }

    public static String getContentType(String head) {
        if (head == null) return null;
        Matcher m = m_patternOfContentType.matcher(head);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    public static boolean isChunkedEncoding(String head) {
        if (head == null) return false;
        Matcher m = m_patternOfTransferEncoding.matcher(head);
        if (m.find()) {
            // Only the header name matches in any case; the value test is a case-sensitive
            // substring search for "chunked".
            if(m.group(1).indexOf("chunked")>=0) return true;
        }
        return false;
    }
}

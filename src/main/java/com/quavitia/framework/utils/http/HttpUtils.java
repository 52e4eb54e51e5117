/*
 * Builds form-encoded parameter strings and reads whole response streams into text.
 */
package com.quavitia.framework.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form encoding of parameters and reading a response stream as text.
 */
public class HttpUtils {

    /** "a=1&b=2", names and values URL-encoded in the given charset. */
    public static String encodeParams(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Pairs come out in the map's iteration order, which a HashMap doesn't fix; an empty map
        // gives "".
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is sent as empty, so {a=1, b=null} gives "a=1&b="; URLEncoder turns
            // spaces into "+".
            sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), charset));
        }
        return sb.toString();
    }

    public static String readStream(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // Decoding once at the end keeps multi-byte characters that straddle two 4096-byte reads
        // intact; the stream is left open for the caller.
        return out.toString(charset);
    }
}

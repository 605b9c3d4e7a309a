package com.obbetia.tvpie.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTPS requests; the server's certificate is checked by the platform's usual trust.
 */
public class HttpsClientUtils {

    /**
     * Sends the body (if any) with the given method and returns the reply text (UTF-8).
     */
    public static String httpsRequest(String requestUrl, String method, String body)
            throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) new URL(requestUrl).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                reply.write(buf, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}

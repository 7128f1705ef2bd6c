/*
 * Sends one blocking HTTP request with fixed timeouts and returns the body only for a 2xx answer.
 * Every other outcome gives null: a failed connection, a timeout, a redirect or an error status.
 */
package com.up.ads.manager.config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The plain HTTP the online config needs: a GET of the config and a POST of the ad checks.
 */
final class ConfigHttp {
    private static final int TIMEOUT_MS = 15000;

    private ConfigHttp() {
    }

    /** The body of a 2xx answer; null on any failure. */
    static String request(String url, String method, String body, String contentType) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Redirects are not followed, so a 3xx answer fails the range check below.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod(method);
            // With a null body nothing is written and no Content-Type is set.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // The request is sent here, and the status line is read.
            int code = conn.getResponseCode();
            // A 204 passes this check and gives "" below, because its stream is empty.
            if (code < 200 || code >= 300) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                // Reads in 4 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Throwable t) {
            // Timeouts after 15 s, bad URLs and I/O errors all end here as null.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

/*
 * Sends single HTTP requests through HttpURLConnection. post and get go through bodyOf, which
 * calls execute and turns every failure and every non-2xx status into an empty string. execute
 * itself returns the raw status and body and lets connection errors throw. Redirects come back as
 * their own 3xx status, never as the target's body.
 */
package com.up.ads.tool.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP calls of the ad SDK. Redirects are not followed.
 */
public class HttpClient {
    /**
     * Used as both the connect timeout and the read timeout; the read timeout limits each blocking
     * read, not the whole answer.
     */
    public static final int TIMEOUT_MS = 15000;

    /** The status and body of an answer. */
    public static class Result {
        public final int code;
        public final String body;

        public Result(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * Posts the body (UTF-8) and returns the answer's body, or "" when the request fails or the
     * status is not 2xx.
     */
    public static String post(String url, String body, Map<String, String> headers) {
        return bodyOf("POST", url, body, headers);
    }

    /** Like post, with GET. */
    public static String get(String url, Map<String, String> headers) {
        return bodyOf("GET", url, null, headers);
    }

    private static String bodyOf(String method, String url, String body, Map<String, String> headers) {
        try {
            Result result = execute(method, url, body, headers, TIMEOUT_MS);
            // A 3xx, 4xx or 5xx answer gives "" just as an exception does, so callers cannot tell
            // an empty 2xx body from a failure.
            return result.code >= 200 && result.code < 300 && result.body != null ? result.body : "";
        } catch (Throwable t) {
            return "";
        }
    }

    /** Sends one request; throws when the server cannot be reached. */
    public static Result execute(String method, String url, String body, Map<String, String> headers,
                                 int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // The default type is added only when a body is sent and the caller set no
                // "Content-Type" key spelled with exactly that case.
                if (headers == null || !headers.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                }
                connection.setDoOutput(true);
                // Fixed-length mode sends the exact UTF-8 byte count as Content-Length instead of
                // buffering, and it must be set before getOutputStream.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and above carry their body in the error stream, which may be null;
            // then the body is "".
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Result(code, in == null ? "" : read(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}

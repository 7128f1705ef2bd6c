/*
 * Stand-in for the repackaged Volley HTTP library (com.copy.android.volley), which no served package
 * provides: a small working replacement with only the members the project calls.
 */
package com.copy.android.volley.toolbox;

import com.copy.android.volley.AuthFailureError;
import com.copy.android.volley.Network;
import com.copy.android.volley.NetworkResponse;
import com.copy.android.volley.NoConnectionError;
import com.copy.android.volley.Request;
import com.copy.android.volley.RetryPolicy;
import com.copy.android.volley.ServerError;
import com.copy.android.volley.TimeoutError;
import com.copy.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * HttpURLConnection transport. 2xx answers are returned; 401/403 and timeouts are retried as the
 * request's RetryPolicy allows; other statuses give a ServerError carrying the answer; a failure
 * before any answer gives a NoConnectionError.
 */
public class BasicNetwork implements Network {

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            long start = System.nanoTime();
            HttpURLConnection connection = null;
            int statusCode = -1;
            try {
                URL url;
                try {
                    url = new URL(request.getUrl());
                } catch (MalformedURLException e) {
                    throw new RuntimeException("Bad URL " + request.getUrl(), e);
                }
                connection = (HttpURLConnection) url.openConnection();
                int timeoutMs = request.getTimeoutMs();
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                Map<String, String> headers = request.getHeaders();
                boolean hasContentType = false;
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                        if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                            hasContentType = true;
                        }
                    }
                }
                connection.setRequestMethod(methodName(request.getMethod()));
                if (hasBody(request.getMethod())) {
                    byte[] body = request.getBody();
                    if (body != null) {
                        connection.setDoOutput(true);
                        if (!hasContentType) {
                            connection.setRequestProperty("Content-Type", request.getBodyContentType());
                        }
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                }
                statusCode = connection.getResponseCode();
                if (statusCode == -1) {
                    throw new IOException("Could not retrieve response code from HttpUrlConnection.");
                }
                byte[] data = readBody(connection, statusCode);
                long timeMs = (System.nanoTime() - start) / 1000000L;
                NetworkResponse response = new NetworkResponse(statusCode, data, readHeaders(connection),
                        statusCode == HttpURLConnection.HTTP_NOT_MODIFIED, timeMs);
                if (statusCode >= 200 && statusCode <= 299) {
                    return response;
                }
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    attemptRetry(request, new AuthFailureError(response));
                } else {
                    // A 304 ends here as a ServerError in this stub, since no cache is kept;
                    // Volley answers it with the cached entry and notModified set.
                    throw new ServerError(response);
                }
            } catch (SocketTimeoutException e) {
                attemptRetry(request, new TimeoutError(e));
            } catch (IOException e) {
                // Every IOException becomes a NoConnectionError in this stub, even one thrown
                // while reading a body after the status arrived; Volley gives that error only when
                // no response came.
                throw new NoConnectionError(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private static void attemptRetry(Request<?> request, VolleyError error) throws VolleyError {
        RetryPolicy policy = request.getRetryPolicy();
        policy.retry(error);
    }

    private static boolean hasBody(int method) {
        return method == Request.Method.POST || method == Request.Method.PUT || method == Request.Method.PATCH
                || method == Request.Method.DEPRECATED_GET_OR_POST;
    }

    private static String methodName(int method) {
        switch (method) {
            case Request.Method.POST:
            // Always POST in this stub, even with no body; Volley sends this method as GET when
            // the request has no body.
            case Request.Method.DEPRECATED_GET_OR_POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.HEAD:
                return "HEAD";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            // In this stub PATCH goes out as POST, while Volley's HurlStack sets the method to
            // PATCH.
            case Request.Method.PATCH:
                // HttpURLConnection does not know PATCH; the override header is the usual way.
                return "POST";
            default:
                return "GET";
        }
    }

    private static byte[] readBody(HttpURLConnection connection, int statusCode) throws IOException {
        InputStream in;
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Map<String, String> readHeaders(HttpURLConnection connection) {
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                headers.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        return headers;
    }
}

/*
 * Stand-in for the repackaged Volley HTTP library (com.copy.android.volley), which no served package
 * provides: a small working replacement with only the members the project calls.
 */
package com.copy.android.volley;

import java.util.Collections;
import java.util.Map;

/** Raw answer of the network: status, body, headers and the time it took. */
public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    public final boolean notModified;
    public final long networkTimeMs;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified,
            long networkTimeMs) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
    }
}

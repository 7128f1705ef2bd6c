package com.up.ads.analysis.userid;

public interface RequestCallback {
    /** The body the server answered and its HTTP status. */
    void onResponse(String response, int statusCode);
}

package com.beldedor.playablead.http;

/** What an HttpRequest2 reports: a non-empty 200 answer with its status, or the final failure. */
public interface RequestListener {
    void onResponse(String text, int code);

    void onError(Exception e);
}

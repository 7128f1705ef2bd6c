/*
 * POSTs a caller-set string body to a fixed URL through HttpRequest2 and adapts its
 * RequestListener callbacks to Listeners. onResponse passes only the text, dropping the status
 * code, and onError calls onFailure without the exception. It sends no parameters, follows no
 * redirects and sets no user agent.
 */
package com.beldedor.playablead.request;

import com.beldedor.playablead.business.ContextHolder;
import com.beldedor.playablead.http.HttpRequest2;
import com.beldedor.playablead.http.RequestListener;
import com.up.channel.Util;

import java.util.Map;

public class PlayableRequest extends HttpRequest2 implements RequestListener {
    private String url;
    private String body;
    private Listeners.ResultListener<String> responseListener;
    private Listeners.ErrorListener errorListener;

    public PlayableRequest(String url) {
        this.url = url;
        // this is a RequestListener, so the call resolves to HttpRequest2.setListener and routes
        // results into onError and onResponse; the public setListener below is a separate
        // overload.
        setListener(this);
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setErrorListener(Listeners.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setListener(Listeners.ResultListener<String> responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void onError(Exception e) {
        if (null != errorListener) {
            errorListener.onFailure();
        }
    }

    @Override
    public void onResponse(String text, int code) {
        if (null != responseListener) {
            responseListener.onResult(text);
        }
    }

    @Override
    public boolean shouldRetry() {
        // Retries while fewer than 5 retries have been made and the network is available, so one
        // request makes at most 6 attempts; with no app context in ContextHolder it never retries.
        return getRetryCount() < 5 && ContextHolder.getAppContext() != null && Util.isNetworkAvailable(ContextHolder.getAppContext());
    }

    @Override
    public Map getParams() {
        return null;
    }

    @Override
    public boolean allowEmptyParams() {
        return true;
    }

    @Override
    public boolean followRedirects() {
        return false;
    }

    @Override
    public boolean isPost() {
        return true;
    }

    @Override
    public String getUserAgent() {
        return null;
    }

    @Override
    public String getBody() {
        // Returns the setBody text as is; it must be set before startRequest, since the POST path
        // writes its bytes.
        return body;
    }

    @Override
    public String getUrl() {
        return url;
    }
}

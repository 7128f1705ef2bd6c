package com.lannoria.sdk.web;

import com.melrevo.annotation.Keep;

import org.json.JSONObject;

/**
 * Result of a WebAccountApi request. data is the answer parsed into the requested model (or null),
 * response the server's JSON. A failure not overridden ends in onError.
 */
@Keep
public abstract class WebCallback {

    public abstract <T> void onSuccess(T data, JSONObject response);

    public void onFailure(String msg) {
        onError(msg);
    }

    public void onError(String msg) {
    }
}

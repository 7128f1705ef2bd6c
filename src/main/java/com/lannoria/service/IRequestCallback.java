package com.lannoria.service;

import com.melrevo.annotation.Keep;

import org.json.JSONObject;

/**
 * Answer of a RequestApi call. data is the answer parsed into the model the call names (null when
 * the call has none); json is the server's whole answer.
 */
@Keep
public interface IRequestCallback {

    <T> void onFinished(T data, JSONObject json);

    void onError(String msg);
}

/*
 * Gets either the JSON response or an error text for one request.
 */
package com.melrevo.net;

import com.melrevo.annotation.Keep;

import org.json.JSONObject;

/**
 * 网络请求结果回调(主线程)
 */
@Keep
public interface INetworkListener {

	void onFinished(JSONObject response);

	void onError(String errorInfo);
}

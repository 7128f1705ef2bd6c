package com.melrevo.net;

import com.copy.android.volley.Request;
import com.copy.android.volley.Response;

/**
 * 成功回调,持有对应的请求(用于判断请求地址是否被替换)
 */
abstract class VolleyListener<T> implements Response.Listener<T> {

	private Request mRequest;

	public Request getRequest() {
		return mRequest;
	}

	public void setRequest(Request request) {
		mRequest = request;
	}
}

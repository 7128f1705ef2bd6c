package com.melrevo.net;

import com.copy.android.volley.Request;
import com.copy.android.volley.Response;
import com.copy.android.volley.VolleyError;

/**
 * 失败回调,持有对应的请求(用于换域名重发)
 */
abstract class VolleyErrorListener implements Response.ErrorListener {

	private Request mRequest;

	public Request getRequest() {
		return mRequest;
	}

	public void setRequest(Request request) {
		mRequest = request;
	}

	@Override
	public abstract void onErrorResponse(VolleyError error);
}

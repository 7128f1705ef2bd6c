package com.melrevo.net;

import com.copy.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 返回JSON的请求:地址可替换(换域名重发),记录已经用过的域名。
 * 请求体由 {@link NetworkUtils#buildBody} 按表单方式生成。
 */
class VolleyJsonObjectRequest extends JsonObjectRequest {

	private String mUrl;
	private ArrayList<String> mUseDomainList = new ArrayList<String>();

	public VolleyJsonObjectRequest(int method, String url, JSONObject jsonRequest,
			VolleyListener<JSONObject> listener, VolleyErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		mUrl = url;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public ArrayList<String> getUseDomainList() {
		return mUseDomainList;
	}

	public void setUseDomainList(ArrayList<String> useDomainList) {
		mUseDomainList = useDomainList;
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}
}

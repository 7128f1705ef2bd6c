package com.melrevo.net;

import com.copy.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

/**
 * 返回字符串的请求:地址可替换(换域名重发),记录已经用过的域名
 */
class VolleyStringRequest extends StringRequest {

	private String mUrl;
	private ArrayList<String> mUseDomainList = new ArrayList<String>();

	public VolleyStringRequest(int method, String url, VolleyListener<String> listener,
			VolleyErrorListener errorListener) {
		super(method, url, listener, errorListener);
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
}

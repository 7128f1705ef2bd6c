/*
 * Lists the web endpoints with their path, HTTP-only flag and encryption mode; getUrl joins the
 * SDK host and path into a plain http URL.
 */
package com.lannoria.sdk.web;

import android.text.TextUtils;

import com.lannoria.sdk.SdkManager;

public enum ZenRequestId {
	/*wap接口*/
	LOGIN("v3/user/mobileLogin", true, 1),
	UPDATE_USER_INFO("v3/wap/user/upUserInfo", true, 2),
	GET_ALL_PAY_TYPE("v3/pay/common/getPayCenterCfg", true, 2),
	GET_VER_CODE("v3/wap/user/getCode", true, 0),
	POST_VER_CODE("v3/wap/user/postCode", true, 0),
	GOTO_WEB_PAY("pay/common/webpay", true, 0),
	;
	
	private String path;
	private boolean onlyHttp;
	/**
	 * Passed to setEncrypt by WebAccountApi; the constants here use 0, 1 and 2.
	 */
	private int encrypt;
	
	private ZenRequestId(String pPath, boolean pOnlyHttp, int pEncrypt) {
		path = pPath;
		onlyHttp = pOnlyHttp;
		encrypt = pEncrypt;
	}
	
	/**
	 * @return 请求使用的加密方式
	 * */
	public int encrypt() {
		return encrypt;
	}
	
	public String getPath() {
		return path;
	}
	public String getUrl() {
		String host = SdkManager.getInstance().getHost();
		return String.format("http://%s/%s",  TextUtils.isEmpty(host) ? "" : host, path);
	}

	public boolean onlyHttp() {
		return onlyHttp;
	}

	@Override
	public String toString() {
		return path;
	}

}

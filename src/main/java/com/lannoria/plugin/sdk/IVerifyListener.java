package com.lannoria.plugin.sdk;

import org.json.JSONObject;

/**
 * 实名认证结果回调
 */
public interface IVerifyListener {

	void verifyCancel(String msg);

	void verifyFailure(String msg);

	/**
	 * @param verifyType 认证类型
	 * @param result 认证结果，可能为null
	 */
	void verifySuccess(int verifyType, JSONObject result);
}

package com.lannoria.plugin.sdk;

import com.lannoria.zgsdk.ZGErrorCode;

/**
 * 第三方sdk插件的结果回调
 */
public interface IPluginCallback {

	/**
	 * @param code 结果码
	 * @param data 结果数据，多为json字符串，可能为null
	 */
	void onFinished(ZGErrorCode code, String data);
}

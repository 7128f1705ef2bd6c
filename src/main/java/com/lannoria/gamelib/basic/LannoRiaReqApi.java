/*
 * Forwards a third-party plugin init request to ZGSDKForLannoRia under a fixed relative path. It
 * converts the platform's string result to a JSONObject for IThirdPluginCallback, and on error
 * passes only the message, dropping the ZGErrorCode.
 */
package com.lannoria.gamelib.basic;

import com.lannoria.gamelib.plugin.sdk.IThirdPluginCallback;
import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.zgsdk.IZGCallback;
import com.lannoria.zgsdk.ZGErrorCode;
import com.melrevo.utils.JSONUtils;

public class LannoRiaReqApi {

	private static final String INIT_THIRD_PLUGIN = "v3/third/plugins/init";
	
	/**
	 * callback must be non-null, because both branches call it.
	 */
	public void initThirdPlugin(String data, final IThirdPluginCallback callback) {
		ZGSDKForLannoRia.initThirdPlugin(INIT_THIRD_PLUGIN,  data, new IZGCallback() {
			@Override
			public void onFinished(String result) {
				// If string2JSON yields null for an unparseable result, the callback receives
				// null.
				callback.onFinished(JSONUtils.string2JSON(result));
			}
			
			@Override
			public void onError(ZGErrorCode errorCode, String errorMessage) {
				callback.onError(errorMessage);
			}
		});
	}
}

/*
 * Contract for a share plugin: init takes optional JSON settings, then share reports its outcome
 * through an IPluginCallback.
 */
package com.lannoria.plugin.sdk;

import android.content.Context;

import com.lannoria.plugin.model.share.ZGShareInfo;

import org.json.JSONObject;

/**
 * 分享插件接口
 */
public interface IShare {

	void init(Context context, JSONObject optional);

	void share(Context context, ZGShareInfo shareInfo, IPluginCallback callback);
}

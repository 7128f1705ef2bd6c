/*
 * Contract for a third-party account and payment SDK plugin: each call gets a Context, and most
 * report their outcome later through an IPluginCallback with a ZGErrorCode and optional JSON text,
 * while checkBindState and exit answer directly with a return value instead.
 */
package com.lannoria.plugin.sdk;

import android.content.Context;

import com.lannoria.platform.pay.ZGPayObject;

import org.json.JSONObject;

/**
 * 第三方sdk(账号、支付)插件接口
 */
public interface IPlugin {

	void init(Context context, IPluginCallback callback, JSONObject params);

	void login(Context context, IPluginCallback callback, JSONObject customData);

	void logout(Context context, IPluginCallback callback);

	void switchAccount(Context context, IPluginCallback callback);

	int checkBindState(Context context, IPluginCallback callback, JSONObject optional);

	void bind(Context context, IPluginCallback callback, JSONObject optional);

	boolean exit(Context context, boolean serverExitDialog);

	void pay(Context context, IPluginCallback callback, JSONObject customData, String transaction, ZGPayObject payInfo);
}

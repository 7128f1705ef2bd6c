/*
 * Looks up a host override on every call. The system property is read each time, while the asset
 * file is read once and then held in memory.
 */
package com.melrevo.net;

import android.content.Context;
import android.text.TextUtils;

import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 代码中写定的主机名的设置:按原主机名查替换值(可带端口)。
 * 先查系统属性 "melrevo.host.&lt;原主机名&gt;",再查 assets/melrevo_hosts.properties(原主机名=替换值);
 * 都没有时用原主机名。
 */
@Keep
public class NetHosts {

	private static final String TAG = "NetHosts";
	public static final String ASSET_NAME = "melrevo_hosts.properties";
	public static final String PROPERTY_PREFIX = "melrevo.host.";

	private static Properties sHosts;

	public static String resolve(String host) {
		if (TextUtils.isEmpty(host)) {
			return host;
		}
		// A set property wins over the asset file, so an override can be changed at runtime
		// without touching assets.
		String value = System.getProperty(PROPERTY_PREFIX + host);
		if (TextUtils.isEmpty(value)) {
			Properties hosts = load();
			value = hosts == null ? null : hosts.getProperty(host);
		}
		return TextUtils.isEmpty(value) ? host : value.trim();
	}

	private static synchronized Properties load() {
		if (sHosts != null) {
			return sHosts;
		}
		Context context = NetworkManager.getInstance().getContext();
		if (context == null) {
			// 网络模块尚未初始化,下次再读
			return null;
		}
		Properties hosts = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open(ASSET_NAME);
			hosts.load(in);
		} catch (IOException e) {
			ZGLog.i(TAG, "no " + ASSET_NAME);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		// Cached even when the asset is missing or unreadable, so later lookups fall back to the
		// given host without opening it again.
		sHosts = hosts;
		return sHosts;
	}
}

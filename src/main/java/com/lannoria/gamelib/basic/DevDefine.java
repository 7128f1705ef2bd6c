/*
 * Keeps process-wide static state for the SDK: the current user's JSON text with its Gson-parsed
 * UserInfo, and a registry of IZGCallback objects keyed by int. buildUserJson sets both sUserJson
 * and sUserInfo, while addParamUserJson later changes only sUserJson, so sUserInfo can fall behind
 * the text. Every check-then-act step on the callback map locks on the map itself, which is also
 * the lock Collections.synchronizedMap uses, so lookups and inserts can't interleave.
 */
package com.lannoria.gamelib.basic;

import android.content.Context;

import com.google.gson.Gson;
import com.lannoria.gamelib.basic.model.UserInfo;
import com.lannoria.zgsdk.IZGCallback;
import com.melrevo.annotation.Keep;
import com.melrevo.utils.AndroidUtils;
import com.melrevo.utils.JSONUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class DevDefine {

	public static int ZG_WX_TYPE = 0;
	public static boolean showPayType = false;
	public static String mPreferenceName = "_sdk";

	public static UserInfo sUserInfo;
	public static String sUserJson;

	/**
	 * LinkedHashMap keeps insertion order; the synchronized wrapper covers single calls, and the
	 * methods below hold its lock across paired calls.
	 */
	private static Map<Integer, IZGCallback> mWebViewCallback = Collections.synchronizedMap(new LinkedHashMap<Integer, IZGCallback>());
	
	/**
	 * When string2JSON yields null, nothing changes and the old text comes back. putOpt skips a
	 * null key or value. For example, {"uid":1} plus ("token","x") gives {"uid":1,"token":"x"}.
	 */
	public static String addParamUserJson(String key, Object value) {
		JSONObject jo = JSONUtils.string2JSON(sUserJson);
		if (jo != null) {
			try {
				jo.putOpt(key, value);
				sUserJson = jo.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sUserJson;
	}

	/**
	 * The first registration for a key wins: a second add keeps the old callback and returns
	 * false, and a null callback returns false without touching the map.
	 */
	public static boolean addWebViewCallback(int key, IZGCallback callback) {	
		if (callback != null) {
			boolean result = false;
			synchronized (mWebViewCallback) {
				if (!mWebViewCallback.containsKey(key)) {
					result = true;
				}
				if (result) {	
					mWebViewCallback.put(key, callback);
				}
				return result;
			}
		}
		return false;
	}

	/**
	 * Adds an "imei" entry, then parses the result into sUserInfo. When parsing yields null, the
	 * raw text is stored unchanged and sUserInfo keeps its earlier value.
	 */
	public static String buildUserJson(Context context, String userJson) {
		JSONObject jo = JSONUtils.string2JSON(userJson);
		if (jo != null) {
			try {
				jo.putOpt("imei", AndroidUtils.getImei(context));
				userJson = jo.toString();
				sUserInfo = new Gson().fromJson(userJson, UserInfo.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sUserJson = userJson;
		return sUserJson;
	}

	/**
	 * Lookup does not unregister, so the caller must call removeWebViewCallback afterwards.
	 */
	public static IZGCallback getWebViewCallback(int key) {	
		synchronized (mWebViewCallback) {
			if (!mWebViewCallback.containsKey(key)) {
				return null;
			}
			return mWebViewCallback.get(key);
		}
	}

	public static boolean removeWebViewCallback(int key) {
		synchronized (mWebViewCallback) {
			boolean result = mWebViewCallback.containsKey(key);
			if (result) {
				mWebViewCallback.remove(key);
			}
			return result;
		}
	}
}

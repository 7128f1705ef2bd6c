/*
 * Keeps HTTP request records in one persisted string preference. New records are appended after a
 * "$" separator, and the whole string can be read back or deleted. buildReqInfo formats a single
 * record.
 */
package com.melrevo.net;

import android.text.TextUtils;

import com.melrevo.utils.BasePrefsUtils;

/**
 * 将http请求信息保存到本地持久化缓存中，多条记录以"$"分隔
 */
public class HttpCollectSP {

	private static final String HTTP_COLLECT = "http_collect";

	public static String get() {
		BasePrefsUtils outSp = BasePrefsUtils.getInstance();
		if (!outSp.contains(HTTP_COLLECT)) {
			return null;
		}
		return outSp.getString(HTTP_COLLECT, null);
	}

	/**
	 * An empty or missing stored value is replaced rather than joined, so the first record gets no
	 * leading separator; for example, appending "a" and then "b" stores "a$b".
	 */
	public static void append(String httpSession) {
		BasePrefsUtils outSp = BasePrefsUtils.getInstance();
		String oldSession = outSp.getString(HTTP_COLLECT, null);
		if (!TextUtils.isEmpty(oldSession)) {
			oldSession = oldSession + "$" + httpSession;
		} else {
			oldSession = httpSession;
		}
		outSp.saveString(HTTP_COLLECT, oldSession);
	}

	public static void remove() {
		BasePrefsUtils outSp = BasePrefsUtils.getInstance();
		if (outSp.contains(HTTP_COLLECT)) {
			outSp.remove(HTTP_COLLECT);
		}
	}

	/**
	 * Joins URL, status, current time in milliseconds, response and fingerprint with "#"; for
	 * example, "u","200","ok","f" at time 1000 gives "u#200#1000#ok#f". Null arguments appear as
	 * the text "null".
	 */
	public static String buildReqInfo(String easyReqURL, String status, String response, String requestFingerPrint) {
		StringBuilder info = new StringBuilder();
		info.append(easyReqURL).append("#");
		info.append(status).append("#");
		info.append(System.currentTimeMillis()).append("#");
		info.append(response).append("#");
		info.append(requestFingerPrint);
		return info.toString();
	}
}

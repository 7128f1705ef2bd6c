package com.melrevo.utils;

import android.util.Base64;

import com.melrevo.annotation.Keep;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用工具:参数拼接、map 转换、Base64
 */
@Keep
public class CommonUtils {

	/**
	 * map 转为 "k=v&k=v",值做 URL 编码(UTF-8),null 值写为空串
	 */
	public static String mergeMap2UrlParam(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		if (map == null) {
			return "";
		}
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=');
			if (!isNull(entry.getValue())) {
				try {
					sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(entry.getValue());
				}
			}
		}
		return sb.toString();
	}

	public static Map<String, String> convertObjMap2StrMap(Map<String, Object> map) {
		Map<String, String> result = new HashMap<String, String>();
		if (map == null) {
			return result;
		}
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			result.put(entry.getKey(), isNull(entry.getValue()) ? "" : String.valueOf(entry.getValue()));
		}
		return result;
	}

	public static boolean isNull(Object obj) {
		return obj == null;
	}

	/**
	 * 字符串(UTF-8)做 Base64(无换行)
	 */
	public static String base64Encode(String str) {
		if (str == null) {
			return null;
		}
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}

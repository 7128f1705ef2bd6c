/*
 * Helpers for request parameters: signing a parameter map, building a header map stamped with the
 * current time, and parsing a form-style body string back into a map.
 */
package com.melrevo.net;

import com.melrevo.utils.BaseUtils;
import com.melrevo.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 工具类用来生成请求相关参数
 */
public class HttpParamUtils {

	/**
	 * 生成公共签名并以zgSign放入参数中
	 * 
	 * @param map
	 */
	public static Map<String, Object> appendAllSign(Map<String, Object> map) {
		// Changes and returns the caller's map, and a null map gives null. An existing zgSign
		// entry is included in the new signature before being overwritten.
		if ( null != map) {
			map.put("zgSign", generateCommonSign(map));
			return map;
		}
		return null;
	}

	/**
	 * 按key排序拼接所有参数，计算md5作为签名
	 * 
	 * @param map
	 * @return
	 */
	public static String generateCommonSign(Map<String, Object> map) {
		// Copying into a TreeMap orders the keys by natural string order, so the result does not
		// depend on the caller's map order; for example, {b=2, a=1} concatenates to "a1b2". A null
		// value contributes only its key.
		Map<String, Object> treeMap = new TreeMap<String, Object>(map);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : treeMap.entrySet()) {
			sb.append(entry.getKey()).append(!CommonUtils.isNull(entry.getValue()) ? entry.getValue() : "");
		}
		treeMap.clear();
		// getBytes uses the platform default charset.
		return BaseUtils.md5Bytes(sb.toString().getBytes());
	}

	/**
	 * 获取公共头参数
	 * 
	 * @return
	 */
	public static Map<String, Object> getHeadersParam() {
		Map<String, Object> headers = new HashMap<String, Object>();
		headers.put("time", System.currentTimeMillis());
		return headers;
	}

	/**
	 * 获取请求BODY体的数据
	 * 
	 * @param body
	 * @return
	 */
	public static Map<String, Object> getRequestBodyMap(String body) {
		// The extra "&" flushes the last pair. Each piece is split only at its first "=", so
		// "a=b=c" gives key a and value "b=c". Pieces without "=" are dropped, and null is
		// returned when no pair is found. Values are not URL-decoded, and a later duplicate key
		// overwrites an earlier one.
		char[] bodyChar = (body + "&").toCharArray();
		Map<String, Object> params = null;
		StringBuilder charBuilder = new StringBuilder();
		for (int i = 0; i < bodyChar.length; i++) {
			if (bodyChar[i] == '&') {
				String[] keyValue = charBuilder.toString().split("=", 2);
				if (keyValue.length == 2) {
					if (params == null) {
						params = new HashMap<String, Object>();
					}
					params.put(keyValue[0], keyValue[1]);
				}
				charBuilder = new StringBuilder();
				continue;
			}
			charBuilder.append(bodyChar[i]);
		}
		return params;
	}
}

package com.melrevo.security;

import android.util.Base64;

import com.melrevo.annotation.Keep;

import java.io.UnsupportedEncodingException;

/**
 * Base64 编解码(编码结果不换行)
 */
@Keep
public class Base64Utils {

	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 字符串按 UTF-8 编码后做 Base64
	 */
	public static String encode(String str) {
		if (str == null) {
			return null;
		}
		try {
			return encode(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * 解码,输入不是合法 Base64 时返回 null
	 */
	public static byte[] decode(String str) {
		if (str == null) {
			return null;
		}
		try {
			return Base64.decode(str, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}

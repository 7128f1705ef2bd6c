package com.melrevo.net;

import android.text.TextUtils;

import com.melrevo.log.ZGLog;
import com.melrevo.security.AESUtils;
import com.melrevo.security.Base64Utils;
import com.melrevo.utils.BaseUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 请求参数检查、请求体生成与返回数据还原。
 * <p>
 * 请求体内容:byteBody,否则 strBody,否则 body 参数拼成的 "k=v&k=v"。
 * 按 encrypt 处理:
 * <ul>
 * <li>0:原样发送;</li>
 * <li>1:Base64 后以表单字段 zgData 发送;</li>
 * <li>2:以 privateKey 做 AES(ECB/PKCS5,见 {@link AESUtils#encryptByKey(byte[], String)})后以 zgData 发送;
 * 没有 privateKey 时同 1。</li>
 * </ul>
 * 返回数据:encrypt 非 0 且返回对象带字符串字段 zgData 时,按同样方式还原为 JSON 对象;否则原样返回。
 */
class NetworkUtils {

	private static final String TAG = "NetworkUtils";

	static final String ENCRYPT_FIELD = "zgData";

	/**
	 * 请求参数可用:有 http(s) 地址
	 */
	static boolean checkRequestParam(HttpParam httpParam) {
		if (httpParam == null) {
			ZGLog.e(TAG, "httpParam is null");
			return false;
		}
		String url = httpParam.getFullUrlByUri();
		if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
			ZGLog.e(TAG, "bad url: " + url);
			return false;
		}
		return true;
	}

	static byte[] buildBody(HttpParam httpParam) {
		byte[] plain = httpParam.getByteBody();
		try {
			if (plain == null) {
				String str = httpParam.getStrBody();
				if (TextUtils.isEmpty(str)) {
					str = httpParam.getBodyParams2Str();
				}
				if (str == null) {
					return null;
				}
				plain = str.getBytes("UTF-8");
			}
			switch (httpParam.getEncrypt()) {
				case 0:
					return plain;
				case 2:
					String key = aesKey(httpParam.getPrivateKey());
					if (key != null) {
						String encrypted = AESUtils.encryptByKey(plain, key);
						if (encrypted == null) {
							return null;
						}
						return wrap(encrypted);
					}
					return wrap(Base64Utils.encode(plain));
				default:
					return wrap(Base64Utils.encode(plain));
			}
		} catch (UnsupportedEncodingException e) {
			ZGLog.e(TAG, "buildBody", e);
			return null;
		}
	}

	static JSONObject buildResponse(HttpParam httpParam, JSONObject response) {
		if (response == null || httpParam.getEncrypt() == 0) {
			return response;
		}
		Object data = response.opt(ENCRYPT_FIELD);
		if (!(data instanceof String)) {
			return response;
		}
		String text = null;
		String key = httpParam.getEncrypt() == 2 ? aesKey(httpParam.getPrivateKey()) : null;
		try {
			if (key != null) {
				text = AESUtils.decryptByKey((String) data, key);
			} else {
				byte[] bytes = Base64Utils.decode((String) data);
				text = bytes == null ? null : new String(bytes, "UTF-8");
			}
			if (text == null) {
				return response;
			}
			return new JSONObject(text);
		} catch (UnsupportedEncodingException e) {
			return response;
		} catch (JSONException e) {
			ZGLog.e(TAG, "buildResponse: " + e);
			return response;
		}
	}

	/**
	 * AES 密钥:长度为 16/24/32 时直接使用,否则取其 md5 的前 16 位
	 */
	private static String aesKey(String privateKey) {
		if (TextUtils.isEmpty(privateKey)) {
			return null;
		}
		int len = privateKey.length();
		if (len == 16 || len == 24 || len == 32) {
			return privateKey;
		}
		return BaseUtils.md5Str(privateKey).substring(0, 16);
	}

	private static byte[] wrap(String value) throws UnsupportedEncodingException {
		return (ENCRYPT_FIELD + "=" + URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8");
	}
}

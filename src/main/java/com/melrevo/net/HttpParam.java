/*
 * Holds the settings of one network request: method, body as bytes, as a string or as a parameter
 * map, the address, header and query maps, timeout, listener, transport choice and encryption
 * options. HttpParamBuilder in the same package fills the fields, and callers read them through
 * getters, some of which turn maps into strings or build the full URL.
 */
package com.melrevo.net;

import android.text.TextUtils;

import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.CommonUtils;

import java.util.Map;

/**
 * http请求参数
 */
@Keep
public class HttpParam {

	/**
	 * A null value counts as POST in getMethodType, because only GET maps to 0.
	 */
	protected MethodType methodType;
	protected byte[] byteBody;
	protected String strBody;
	protected String uri;
	protected Map<String, Object> headers;
	protected Map<String, Object> urlParams;
	protected Map<String, Object> bodyParams;
	protected int timeoutMs;
	protected INetworkListener listener;
	/**
	 * Default false means HTTP unless the builder chooses otherwise.
	 */
	protected boolean useSocket = false;
	
	protected String privateKey;
	protected int encrypt;
	
	public int getInitialTimeoutMs() {
		return this.timeoutMs;
	}

	/**
	 * 是否使用http
	 * 
	 * @return
	 */
	public boolean isHttp() {
		return !useSocket;
	}

	/**
	 * @return 0 为GET，1 为POST
	 */
	public int getMethodType() {
		if (methodType != MethodType.GET) {
			return 1;
		} else {
			return 0;
		}
	}

	public INetworkListener getListener() {
		return listener;
	}

	/**
	 * 根据uri构建完整的url<br>
	 * 
	 * @return
	 */
	public String getFullUrlByUri() {
		// Returns null for a null or empty uri, and the uri unchanged when the query string is
		// empty. Otherwise the query is joined with "?" if the uri has none, with nothing if the
		// uri already ends in "?" or "&", and with "&" in all other cases; for example, "a?x=1"
		// plus "y=2" gives "a?x=1&y=2".
		if (!TextUtils.isEmpty(uri)) {
			String urlParamsStr = CommonUtils.mergeMap2UrlParam(urlParams);

			if (!TextUtils.isEmpty(urlParamsStr)) {
				StringBuilder urlSb = new StringBuilder();
				urlSb.append(uri);
				if (!uri.contains("?")) {
					urlSb.append("?").append(urlParamsStr);
				} else {
					if (!uri.endsWith("?")) {
						if (!uri.endsWith("&")) {
							urlSb.append("&").append(urlParamsStr);
						} else {
							urlSb.append(urlParamsStr);
						}
					} else {
						urlSb.append(urlParamsStr);
					}
				}
				return urlSb.toString();
			} else {
				return uri;
			}
		}
		return null;
	}

	/**
	 * @return the byteBody
	 */
	public byte[] getByteBody() {
		// Joining an array to a string logs its type and identity hash, not its contents.
		ZGLog.i("HttpParam", "ByteBody: " + byteBody);
		return byteBody;
	}

	/**
	 * 返回body参数
	 * 
	 * @return
	 */
	public Map<String, Object> getBodyParams() {
		return bodyParams;
	}

	/**
	 * 将body参数拼接为url参数形式的字符串返回
	 * 
	 * @return
	 */
	public String getBodyParams2Str() {
		String bodyStr = CommonUtils.mergeMap2UrlParam(bodyParams);
		ZGLog.i("HttpParam", "MapBody: " + bodyStr);
		return bodyStr;
	}

	/**
	 * 将key为String，value为Object的Map转为Map (url中的)返回
	 * 
	 * @return
	 */
	public Map<String, String> getUrlParamsWithStrMap() {
		return CommonUtils.convertObjMap2StrMap(urlParams);
	}

	/**
	 * 将key为String，value为Object的Map转为Map (头中的)返回
	 * 
	 * @return
	 */
	public Map<String, String> getHeadersWithStrMap() {
		return CommonUtils.convertObjMap2StrMap(headers);
	}

	/**
	 * @return the strBody
	 */
	public String getStrBody() {
		ZGLog.i("HttpParam", "StrBody: " + strBody);
		return strBody;
	}

	public int getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}
	
	public String getPrivateKey() {
		return privateKey;
	}

}

/*
 * Fluent builder in which each setter writes its value straight into one HttpParam created with
 * the builder and returns the builder for chaining. getHttpParam hands out that same object, so
 * setters called afterwards still change it.
 */
package com.melrevo.net;

import com.melrevo.annotation.Keep;

import java.util.Map;

/**
 * Http请求参数构建工具
 */
@Keep
public class HttpParamBuilder {

	private final HttpParam P = new HttpParam();

	public HttpParamBuilder() {
		// nothing to do here.
	}

	public HttpParam getHttpParam() {
		return P;
	}

	public HttpParamBuilder setByteBody(byte[] byteBody) {
		P.byteBody = byteBody;
		return this;
	}

	public HttpParamBuilder setStrBody(String strBody) {
		P.strBody = strBody;
		return this;
	}

	public HttpParamBuilder setUri(String uri) {
		P.uri = uri;
		return this;
	}

	public HttpParamBuilder setHeaders(Map<String, Object> headers) {
		P.headers = headers;
		return this;
	}

	public HttpParamBuilder setUrlParams(Map<String, Object> urlParams) {
		P.urlParams = urlParams;
		return this;
	}

	public HttpParamBuilder setBodyParams(Map<String, Object> bodyParams) {
		P.bodyParams = bodyParams;
		return this;
	}

	public HttpParamBuilder setTimeoutMs(int timeoutMs) {
		P.timeoutMs = timeoutMs;
		return this;
	}

	/**
	 * true selects HTTP and false selects socket, because the value is stored inverted in
	 * useSocket.
	 */
	public HttpParamBuilder setHttpType(boolean httpType) {
		P.useSocket = !httpType;
		return this;
	}

	public HttpParamBuilder setMethodType(MethodType methodType) {
		P.methodType = methodType;
		return this;
	}

	public HttpParamBuilder setListener(INetworkListener listener) {
		P.listener = listener;
		return this;
	}

	public HttpParamBuilder setPrivateKey(String key) {
		P.privateKey = key;
		return this;
	}

	/**
	 * Stored as an int with no range check; its meaning is left to whoever reads getEncrypt.
	 */
	public HttpParamBuilder setEncrypt(int isEncrypt) {
		P.encrypt = isEncrypt;
		return this;
	}
}

package com.lannoria.gamelib.utils;

import android.text.TextUtils;

import com.melrevo.utils.BaseUtils;

import org.json.JSONObject;

public class ProtocolInfo {
	private int platType;
	private String protocol;
	private JSONObject params;

	public ProtocolInfo(String protocol) {
		this.protocol = protocol;
		// For null or empty input, platType stays 0 and params stays null.
		if (TextUtils.isEmpty(protocol))
			return;
		if (protocol.startsWith("365you://cp")) {
			platType = ProtocolDispatcher.PLAT_SDK;
		} else if (protocol.startsWith("365you://cg")) {
			platType = ProtocolDispatcher.PLAT_GAME;
		}
		// Parameters are parsed even when the prefix is not recognised.
		params = BaseUtils.parseHttpParams(protocol);
	}

	public JSONObject getParams() {
		return params;
	}

	public int getPlatType() {
		return platType;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setParams(JSONObject params) {
		this.params = params;
	}

	public void setPlatType(int platType) {
		this.platType = platType;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

}

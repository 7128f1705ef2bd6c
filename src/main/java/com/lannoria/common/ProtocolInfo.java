/*
 * Parses a protocol string once, in its constructor, into a platform type and a JSON object of its
 * parameters, which the getters then return.
 */
package com.lannoria.common;

import android.text.TextUtils;

import com.melrevo.utils.BaseUtils;

import org.json.JSONObject;

/** 协议信息 **/
public class ProtocolInfo {
    /** 协议内容 **/
    private String protocol;
    /** 平台类型，SDK或者游戏 **/
    private int platType;
    /** 参数解析 **/
    private JSONObject params;

    public ProtocolInfo(String protocol) {
        this.protocol = protocol;
        if (!TextUtils.isEmpty(protocol)) {
            if (protocol.startsWith("365you://cp")) {
                platType = ProtocolDispatcher.PLAT_SDK;
            } else if (protocol.startsWith("365you://cg")) {
                platType = ProtocolDispatcher.PLAT_GAME;
            }
            params = BaseUtils.parseHttpParams(protocol);
        }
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

/*
 * Holds one display request, meaning its callback, its JSON parameters and an index, plus an
 * AdCustomView that may be attached later with setCustomView.
 */
package com.lannoria.plugin.zgads;

import org.json.JSONObject;

/**
 *  显示广告的参数缓存
 */
public class AdCacheObj {

    private AdCustomView customView;

    private IAdPluginCallBack callBack;
    private JSONObject jsonObject;
    /**
     * Stays 0 when the two-argument constructor is used, and setCurIndex can change it later.
     */
    private long curIndex = 0;

    public AdCacheObj(IAdPluginCallBack callBack, JSONObject jsonObject) {
        this.callBack = callBack;
        this.jsonObject = jsonObject;
    }

    public AdCacheObj(IAdPluginCallBack callBack, JSONObject jsonObject, long curIndex) {
        this.callBack = callBack;
        this.jsonObject = jsonObject;
        this.curIndex = curIndex;
    }

    public IAdPluginCallBack getCallBack() {
        return callBack;
    }

    public long getCurIndex() {
        return curIndex;
    }

    public AdCustomView getCustomView() {

        return customView;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setCurIndex(long curIndex) {
        this.curIndex = curIndex;
    }

    public void setCustomView(AdCustomView customView) {
        this.customView = customView;
    }
}

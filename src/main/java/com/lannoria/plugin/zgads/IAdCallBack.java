package com.lannoria.plugin.zgads;

import org.json.JSONObject;

/**
 * 广告结果回调给游戏
 */
public interface IAdCallBack {

    /**
     * @param result    1 成功，2 失败
     * @param adType    广告类型，失败时多为0
     * @param gameExtra 游戏传入的参数
     * @param info      附加信息：字符串说明、带adEventCode的JSONObject，或null
     */
    void onFinish(int result, int adType, JSONObject gameExtra, Object info);
}

package com.lannoria.plugin.zgads;

import org.json.JSONObject;

/**
 * 广告插件的状态回调
 */
public interface IAdPluginCallBack {

    /**
     * @param code  状态码，如 0 准备完成、1 显示、2 取消、3 关闭、4 点击、6 异常、14 初始化成功、15 未初始化
     * @param msg   说明，可能为null
     * @param extra 附加信息，可能为null
     */
    void onFinish(int code, String msg, JSONObject extra);
}

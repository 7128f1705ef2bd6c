/*
 * Outcome of an ad preload: success, or failure with a message.
 */
package com.lannoria.plugin.zgads;

/**
 * 广告预加载结果回调
 */
public interface IAdPreloadCallBack {

    void success();

    void failure(String msg);
}

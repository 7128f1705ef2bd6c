package com.lannoria.plugin.zgads;

import android.app.Activity;

import org.json.JSONObject;

/**
 * 插屏广告接入
 */
public abstract class AInterstitial extends AdRootInherit {

	/** 显示插屏广告
	 *
	 * @param activity 当前Activity
	 * @param adType 当前的广告类型
	 * @param option 当前可能使用的额外属性
	 * @param callBack 回调地址
	 */
	public abstract void displayInterstitialAd(Activity activity, int adType, JSONObject option, IAdPluginCallBack callBack);
}

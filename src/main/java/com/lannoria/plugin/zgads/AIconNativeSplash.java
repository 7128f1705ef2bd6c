/*
 * Base for splash ads whose subclasses implement displaySplashAd; the four report helpers pass
 * their arguments to adReport, each adding its own fixed final number (8, 7, 9 or 10).
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;

import org.json.JSONObject;

public abstract class AIconNativeSplash extends AdRootInherit {

	public abstract void displaySplashAd(Activity activity, JSONObject extra, IAdPluginCallBack callBack);
	
	/**
	 * 上报：广告展示
	 */
	public void showSplashAdReport(int adType,int result,String msg,String adOwner,String adPosId){
		// adReport takes msg after adOwner and adPosId, so each helper reorders its arguments.
		adReport(adType, result, adOwner, adPosId, msg, 8);
	}
	/**
	 * 上报：点击广告
	 */
	public void clickSplashAdReport(int adType,int result,String msg,String adOwner,String adPosId){
		adReport(adType, result, adOwner, adPosId, msg, 7);
	}
	/**
	 * 上报：点击广告之后未安装按钮
	 */
	public void clickCancleButReport(int adType,int result,String msg,String adOwner,String adPosId){
		adReport(adType, result, adOwner, adPosId, msg, 9);
	}
	/**
	 * 上报：广告过程中自己关闭
	 */
	public void autoFinishReport(int adType,int result,String msg,String adOwner,String adPosId){
		adReport(adType, result, adOwner, adPosId, msg, 10);
	}
}

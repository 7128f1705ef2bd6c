/*
 * Shows a UPLTV interstitial on demand without preloading. Each display call builds a new ad
 * object for the id stored by init and attaches a listener that relays display, click and close.
 * It then starts a load whose success callback shows the ad.
 */
package com.lannoria.upltv;

import android.app.Activity;
import android.text.TextUtils;

import com.up.ads.UPInterstitialAd;
import com.up.ads.wrapper.interstitial.UPInterstitialAdListener;
import com.up.ads.wrapper.interstitial.UPInterstitialLoadCallback;
import com.lannoria.plugin.zgads.AInterstitial;
import com.lannoria.plugin.zgads.IAdPluginCallBack;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.AndroidUtils;

import org.json.JSONObject;

public class UpltvInterstitial extends AInterstitial {
	private static UpltvInterstitial sInstance = null;
	
	public static synchronized UpltvInterstitial getInstance() {
		if (sInstance == null) {
			sInstance = new UpltvInterstitial();
		}
		return sInstance;
	}
	
	/**
	 * This is the interstitial placement id from init; when it is empty, every display reports 6
	 * without contacting the SDK.
	 */
	private String insertAdsId;
	@Override
	public void init(Activity activity, JSONObject initInfo,final IAdPluginCallBack listener) {
		if (initInfo == null || TextUtils.isEmpty(initInfo.optString("interstitialId"))) {
			return;
		}else{
			insertAdsId = initInfo.optString("interstitialId");
			
			// Key 2 is added at most once, so a repeated init does not duplicate it.
			if (!mAdCacheList.contains(2)) {
				mAdCacheList.add(2);
			}
			listener.onFinish(-8, "upltv 插屏广告初始化成功", null);
		}
	}

	@Override
	public void displayInterstitialAd(final Activity activity, int adsId,JSONObject jsonObject, final IAdPluginCallBack callback) {
		if (!TextUtils.isEmpty(insertAdsId)) {
			try {
				ZGLog.e("AdDebug","准备展示upltv插屏广告");
				// A fresh ad is created per call; this final local is what the load callback
				// checks and shows.
				final UPInterstitialAd mInterstitialAd = new UPInterstitialAd(activity, insertAdsId);
				/**
				 * 设置广告的回调
				 */
				mInterstitialAd .setUpInterstitialAdListener(new UPInterstitialAdListener() {
					@Override
					public void onClosed() {
						// 广告关闭
						ZGLog.e("AdDebug", "广告关闭");
						callback.onFinish(3, "广告关闭", null);
					}

					@Override
					public void onClicked() {
						// 广告点击
						ZGLog.e("AdDebug", "点击广告");
						callback.onFinish(4, "点击广告", null);
					}

					@Override
					public void onDisplayed() {
						// 广告显示成功
						ZGLog.e("AdDebug", "显示广告");
						callback.onFinish(1, "显示广告", null);
					}
				});
				/**
				 * 调用load可以开始加载广告， 其中会验证加载广告所需资源是否有效，无效会通过Callback抛出失败
				 */
				mInterstitialAd.load(new UPInterstitialLoadCallback() {
					@Override
					public void onLoadSuccessed(String s) {
						// 广告准备完成，可以进行广告播放
						ZGLog.e("AdDebug", "广告准备完成");
						// 0 is reported as soon as loading succeeds, before the readiness check,
						// so the caller can receive 0 even when show is never reached.
						callback.onFinish(0, "广告准备完成", null);
						if (mInterstitialAd  != null && mInterstitialAd .isReady()) {
							// show is posted to the main thread rather than run inside the load
							// callback.
							AndroidUtils.runOnMainThread(new Runnable() {
								
								@Override
								public void run() {
									/**
									 * 调用show播放广告
									 */
									mInterstitialAd .show();
								}
							});
						}
					}

					@Override
					public void onLoadFailed(String e) {
						// 广告加载失败，通过e可以查看错误信息
						ZGLog.e("AdDebug", "广告加载失败 onError:" + e);
						callback.onFinish(6, "onLoadFailed " + " " + e, null);
					}
				});

			} catch (Exception e) {
				// Errors thrown while creating or loading the ad are reported with the same code 6
				// as a load failure, carrying the exception text.
				callback.onFinish(6, e.toString(), null);
				e.printStackTrace();
			}
		}else{
			callback.onFinish(6, "upltv InterstialId is null", null);
		}
	}
}

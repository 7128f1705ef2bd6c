/*
 * Top-level adapter for the UPLTV ad SDK. It is a lazily created singleton that registers the
 * banner, interstitial and video singletons in sPlugins. It initializes the SDK for the foreign
 * zone and forwards activity pause and resume to the SDK.
 */
package com.lannoria.upltv;

import android.app.Activity;

import com.up.ads.UPAdsSdk;
import com.lannoria.plugin.zgads.AdAdapter;
import com.lannoria.plugin.zgads.IAdPluginCallBack;
import com.melrevo.log.ZGLog;

import org.json.JSONObject;

public class AdSdk extends AdAdapter {

	private static AdSdk sInstance = null;
	
	private AdSdk(){
		mAdsId = 21;
		
		// 1: banner, 2: 插屏, 4: 视频
		sPlugins.put(1, UpltvBanner.getInstance());
		sPlugins.put(2, UpltvInterstitial.getInstance());
		sPlugins.put(4, UpltvVideo.getInstance());
	}
	
	public static synchronized AdSdk getInstance(){
		if (sInstance == null) {
			sInstance = new AdSdk();
		}
		return sInstance;
	}
	
	@Override
	public void init(Activity activity, JSONObject initInfo, IAdPluginCallBack listener) {
		// A null initInfo skips SDK initialization and reports 15; otherwise the SDK is
		// initialized before 14 is reported.
		if (initInfo == null) {
			listener.onFinish(15, null, null);
		}else{
			ZGLog.e("AdDebug", "upltv initIfo: " + initInfo.toString());
			
			UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
			listener.onFinish(14, null, null);
		}
	}
	
	@Override
	public void onPause(Activity activity) {
		UPAdsSdk.onApplicationPause();
	}
	
	@Override
	public void onResume(Activity activity) {
		UPAdsSdk.onApplicationResume();
	}
}

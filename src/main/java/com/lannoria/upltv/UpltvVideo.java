/*
 * Keeps one UPLTV reward video preloaded and shows it on request. init stores the id and starts a
 * load; failed loads are retried after a delay up to a limit. mAdCacheList holds key 4 only while
 * a loaded video is cached. A display closes with 3 if the SDK granted a reward and 2 otherwise,
 * then loads the next video.
 */
package com.lannoria.upltv;

import android.app.Activity;
import android.text.TextUtils;

import com.up.ads.UPRewardVideoAd;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;
import com.lannoria.plugin.zgads.AVideo;
import com.lannoria.plugin.zgads.AdUtils;
import com.lannoria.plugin.zgads.IAdPluginCallBack;
import com.melrevo.log.ZGLog;

import org.json.JSONObject;

public class UpltvVideo extends AVideo {

	private static UpltvVideo sInstance = null;
	
	public static synchronized UpltvVideo getInstance() {
		if (sInstance == null) {
			sInstance = new UpltvVideo();
		}
		return sInstance;
	}
	
	private String videoId;
	private boolean videoAdPlayComplete;
	/**
	 * upltv视频广告
	 * */
	private UPRewardVideoAd videoAd;
	/**
	 * 视频广告重新请求数
	 * */
	private int reLoadNum;
	
	@Override
	public void init(Activity activity, JSONObject initInfo,final IAdPluginCallBack listener) {
		if (initInfo == null|| TextUtils.isEmpty(initInfo.optString("incentivizedId"))) {
			listener.onFinish(15, "incentivizedId is null", null);
		}else{
			videoId = initInfo.optString("incentivizedId");
			
			listener.onFinish(-8, "upltv video 广告初始化成功", null);
			
			getVideoAd(activity);
		}
	}
	
	private void getVideoAd(final Activity activity){
		// Key 4 is dropped before each load, so the cache list does not advertise a video while
		// one is being fetched.
		if (mAdCacheList.contains(4)) {
			mAdCacheList.removeElement(4);
		}
		ZGLog.e("AdDebug", "开始预加载视频广告");
		startLoadReport(4, 21, "", videoId, "开始加载视频广告");
		try {
			videoAd = UPRewardVideoAd.getInstance(activity);
			videoAd.load(new UPRewardVideoLoadCallback() {
				public void onLoadSuccessed() {
					// 广告加载成功 - 视频缓存成功
					ZGLog.e("AdDebug", "视频素材缓存成功");
					reLoadNum = 0;
					
					if (!mAdCacheList.contains(4)) {
						mAdCacheList.add(4);
					}
					loadSuccessReport(4, 21, "", videoId, "视频广告加载成功");
				}
				// 视频缓存成功之后，可以通过isReady判定是否已经有缓存的视频，有则播放，否则继续缓存
				public void onLoadFailed() {
					// 广告加载失败
					ZGLog.e("AdDebug", "视频广告加载失败");
					reGetVideoAd(activity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void reGetVideoAd(final Activity activity)
	{
		// The count is checked before the increment, so from 0 the retries run with reLoadNum at 1
		// through 7, and a failure at 7 stops. That gives seven retries, each scheduled with a
		// delay argument of 5000; a success resets the count to 0.
		if (reLoadNum <= 6) {
			ZGLog.e("AdDebug", "reGetVideoAd");
			AdUtils.runOnWorkThread(new Runnable() {
				@Override
				public void run() {
					reLoadNum ++;;
					ZGLog.e("AdDebug", "reLoadNum:" + reLoadNum);
					getVideoAd(activity);
				}
			}, 5000);
		}
	}
	
	@Override
	public void displayVideoAd(final Activity activity, int adsId, JSONObject jsonObject, final IAdPluginCallBack callback) {
		if (!TextUtils.isEmpty(videoId)) {
			ZGLog.e("AdDebug", "准备展示upltv视频广告");
			// When nothing is ready, a load is started and 6 is reported at once; the caller has
			// to call again later.
			if (videoAd == null || !videoAd.isReady()) {
				ZGLog.e("AdDebug", "视频广告未准备好");
				getVideoAd(activity);
				callback.onFinish(6, "视频广告未准备好", null);
			}else{
				callback.onFinish(0, "视频广告准备完成", null);
				// Cleared before each show so that a reward from an earlier video cannot count for
				// this one.
				videoAdPlayComplete = false;
				videoAd.setUpVideoAdListener(new UPRewardVideoAdListener() {
					
					// 开始播放视频广告
					public void onVideoAdDisplayed() {
						ZGLog.e("AdDebug", "展示广告");
						callback.onFinish(1, "视频开始播放", null);
					}
					
					public void onVideoAdDontReward(String msg) {
						ZGLog.e("AdDebug", "广告观看不符合条件，不发放奖励");
						videoAdPlayComplete = false;
					}
					
					// 可以发放奖励
					public void onVideoAdReward() {
						ZGLog.e("AdDebug", "可以发放奖励");
						videoAdPlayComplete = true;
					}
					
					// 广告被关闭
					public void onVideoAdClosed() {
						ZGLog.e("AdDebug", "广告被关闭");
						if (!videoAdPlayComplete) {
							ZGLog.e("AdDebug", "视频广告播未完成");
							callback.onFinish(2, null, null);
						}else{
							ZGLog.e("AdDebug", "视频广告播完，奖励有效");
							callback.onFinish(3, null, null);
						}
						// Reloading after close keeps a video cached for the next display.
						getVideoAd(activity);
					}
					
					// 广告被点击
					public void onVideoAdClicked() {
						ZGLog.e("AdDebug", "广告被点击");
						callback.onFinish(4, "视频广告被点击", null);
					}
				});
				videoAd.show(videoId);
			}
		}else{
			ZGLog.e("AdDebug", "视频广告ID为空");
			callback.onFinish(6, "视频广告ID为空", null);
		}
	}
}

/*
 * Shows and removes banner ads per placement id through one AdCacheObj per placement in
 * AdObjManager, which holds the caller's callback, the options and later the shown view.
 * displayBannerAd registers that entry before calling the subclass's abstract display, relays its
 * results to the stored callback and ends the entry on codes 2, 3 or 6. subLoad preloads with
 * retries and marks success in mAdCacheList.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;
import android.text.TextUtils;

import com.melrevo.log.ZGLog;

import org.json.JSONObject;

/**
 * 横幅广告接入
 */
public abstract class ABanner extends AdRootInherit{

	static final int[] RETRY_LIST = new int[] { 3, 3, 3, 6, 9 };

	/**
	 * Looks the callback up on every call rather than holding it, so once the entry is gone any
	 * later result for that placement is silently dropped.
	 */
	private void multiBannerCallback(String placementId, int code, String message, JSONObject extra) {
		if (!TextUtils.isEmpty(placementId)) {
			Object obj = AdObjManager.getAdView(placementId);
			if (obj instanceof AdCacheObj) {
				IAdPluginCallBack mBack = ((AdCacheObj) obj).getCallBack();
				if (mBack != null) {
					mBack.onFinish(code, message, extra);
				}
			}
		}

	}

	private void multiBannerRemove(String placementId) {
		if (!TextUtils.isEmpty(placementId)) {
			Object obj = AdObjManager.getAdView(placementId);
			if (obj instanceof AdCacheObj) {
				AdCustomView adCustomView = ((AdCacheObj) obj).getCustomView();
				if (adCustomView != null) {
					adCustomView.removeView();
				}
				AdObjManager.removeAdView(placementId);
			}
		}

	}

	/**
	 * 根据广告位从AdObjManager取出缓存对象，设置新的view后再放回；没有缓存对象时移除该view
	 */
	protected void addBannerView(String adPlacementId, AdCustomView adCustomView) {
		// Taking the entry out and adding it back replaces its old view; with no entry, for
		// example after removal, the new view is detached instead of kept.
		Object obj = AdObjManager.removeAdView(adPlacementId);
		if (!(obj instanceof AdCacheObj)) {
			if (adCustomView != null) {
				adCustomView.removeView();
			}
			return;
		}
		AdCacheObj objNew = (AdCacheObj) obj;
		objNew.setCustomView(adCustomView);
		AdObjManager.addAdView(adPlacementId, objNew);
	}

	public void displayBannerAd(final Activity activity, final int adType, final String placementId, final JSONObject option,
			final IAdPluginCallBack callBack) {
		if (!TextUtils.isEmpty(placementId)) {
			// The entry is added before the subclass call so addBannerView can find it; a
			// placement already present is rejected with code 6.
			if (!AdObjManager.containsAdView(placementId)) {
				final JSONObject optionNew = option;
				AdObjManager.addAdView(placementId, new AdCacheObj(callBack, optionNew));
				displayBannerAd(activity, adType, option, new IAdPluginCallBack() {

					@Override
					public void onFinish(int resultCode, String msg, JSONObject extra) {
						multiBannerCallback(placementId, resultCode, msg, extra);
						// The stored callback is told first, because the removal deletes the entry
						// it is looked up from.
						if (resultCode == 3 || resultCode == 2 || resultCode == 6) {
							multiBannerRemove(placementId);
						}
					}
				});
			} else {
				callBack.onFinish(6, "广告位" + placementId + "已添加", null);
			}
		} else {
			callBack.onFinish(6, "placementId is null", null);
		}
	}

	/** 显示横幅广告
	 *
	 * @param activity 当前Activity
	 * @param adType 当前的广告类型
	 * @param option 当前可能使用的额外属性
	 * @param callBack 回调地址
     */
	public abstract void displayBannerAd(Activity activity, int adType, JSONObject option, IAdPluginCallBack callBack);

	/**
	 * 预加载横幅广告
	 */
        public void preLoadBanner(IAdPreloadCallBack callBack) {
        }

	public void removeAd(Activity activity, int adType, String placementId, JSONObject option, IAdPluginCallBack callBack) {
		if (!TextUtils.isEmpty(placementId)) {
			// An unknown placement does nothing, and the callback is not called.
			if (AdObjManager.containsAdView(placementId)) {
				multiBannerRemove(placementId);
				removeAd(activity, adType, option, callBack);
			}
		} else {
			callBack.onFinish(6, "placementId is null", null);
		}
	}

	public abstract void removeAd(Activity activity, int adType, JSONObject option, IAdPluginCallBack callBack);

	protected void subLoad() {
		// Cleared first so marker 1 stays absent until this preload succeeds.
		if (mAdCacheList.contains(1)) {
			mAdCacheList.removeElement(1);
		}
		preLoadBanner(new IAdPreloadCallBack() {

			int index = 0;

			@Override
			public void success() {
				ZGLog.e("ad_info", "AD_TYPE_BANNER 广告预加载成功");
				if (!mAdCacheList.contains(1))
					mAdCacheList.add(1);
			}

			@Override
			public void failure(String msg) {
				// index lives in this callback object, which is reused for each retry, so delays
				// follow RETRY_LIST: the first failure waits 3 * 1000, the fifth waits 9 * 1000,
				// and a sixth failure stops retrying.
				if (index >= RETRY_LIST.length) {
					ZGLog.e("ad_info", "AD_TYPE_BANNER 广告预加载失败，重试失败");
				} else {
					ZGLog.e("ad_info", "AD_TYPE_BANNER 广告预加载失败，重试第" + (index + 1) + "次");
					final int delay = RETRY_LIST[index];
					index++;
					final IAdPreloadCallBack callback = this;
					AdUtils.runOnWorkThread(new Runnable() {

						@Override
						public void run() {
							preLoadBanner(callback);
						}
					}, delay * 1000);
				}
			}
		});
	}
}

/*
 * Shows and removes icon-style native ads per placement id, keeping an AdCacheObj in AdObjManager
 * with the caller's callback, options and registration time, plus the view a subclass attaches
 * through addNativeBannerView. displayIconAd registers the entry, delegates to the subclass,
 * relays its results and ends the entry on codes 2, 3 or 6. isVisible follows onPause and
 * onResume, and subLoad preloads with retries, tracking success as marker 5 in mAdCacheList.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;
import android.text.TextUtils;

import com.melrevo.log.ZGLog;

import org.json.JSONObject;

public abstract class AIconNative extends AdRootInherit {

	// 标注该ICON是否可见
	protected boolean isVisible = true;

	static final int[] RETRY_LIST = new int[] { 3, 3, 3, 6, 9 };

	/**
	 * Fetches the callback from the placement's entry at call time, so results that arrive after
	 * removal are ignored.
	 */
	private void multiNativeBannerCallback(String placementId, int code, String message, JSONObject extra) {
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

	private void multiNativeBannerRemove(String placementId) {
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
	 * 调用方法addNativeBannerView时，会从AdObjManager根据广告位获取一个对象，并设置一个新的view进去
	 */
	protected void addNativeBannerView(String adPlacementId, AdCustomView adCustomView) {
		// Reads the entry in place, sets the view and stores it again under the same id; without
		// an entry the view is detached rather than kept.
		Object obj = AdObjManager.getAdView(adPlacementId);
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

	public void displayIconAd(final Activity activity, final int adType, final String placementId, final JSONObject option,
			final IAdPluginCallBack callBack) {
		if (!TextUtils.isEmpty(placementId)) {
			if (!AdObjManager.containsAdView(placementId)) {
				final JSONObject optionNew = option;
				// Registration comes first so addNativeBannerView can find the entry during the
				// subclass call; the current time in milliseconds is stored with it.
				AdObjManager.addAdView(placementId, new AdCacheObj(callBack, optionNew, System.currentTimeMillis()));
				displayIconAd(activity, adType, option, new IAdPluginCallBack() {

					@Override
					public void onFinish(int resultCode, String msg, JSONObject extra) {
						multiNativeBannerCallback(placementId, resultCode, msg, extra);
						// Forwarding happens before removal, since removal deletes the entry the
						// callback is fetched from.
						if (resultCode == 3 || resultCode == 2 || resultCode == 6) {
							multiNativeBannerRemove(placementId);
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

	/**
	 * 显示在屏幕上
	 */
	public abstract void displayIconAd(Activity activity, int adType, JSONObject option, IAdPluginCallBack callBack);

	/**
	 * 在onPause时调用
	 */
	@Override
	public void onPause(Activity act) {
		super.onPause(act);
		isVisible = false;
	}

	/**
	 * 在onResume时调用
	 */
	@Override
	public void onResume(Activity act) {
		super.onResume(act);
		isVisible = true;
	}

	/**
	 * 预加载ICON
	 */
        public void preLoadIconNative(Activity activity, IAdPreloadCallBack callBack) {
        }

	/**
	 * 移除ICON：检查AdObjManager中是否包含该广告位，包含时先清除View，然后调用removeAd(Activity, int, JSONObject, IAdPluginCallBack)
	 */
	public void removeAd(Activity activity, int adType, String placementId, JSONObject option, IAdPluginCallBack callBack) {
		if (!TextUtils.isEmpty(placementId)) {
			// Nothing happens, and no callback fires, for a placement with no entry.
			if (AdObjManager.containsAdView(placementId)) {
				multiNativeBannerRemove(placementId);
				removeAd(activity, adType, option, callBack);
			}
		} else {
			callBack.onFinish(6, "placementId is null", null);
		}
	}

	public abstract void removeAd(Activity activity, int adType, JSONObject option, IAdPluginCallBack callBack);

	protected void subLoad(final Activity activity) {
		// Marker 5 is cleared while a preload is in flight and restored only by success.
		if (mAdCacheList.contains(5)) {
			mAdCacheList.removeElement(5);
		}
		preLoadIconNative(activity, new IAdPreloadCallBack() {

			int index = 0;

			@Override
			public void success() {
				ZGLog.e("ad_info", "AD_TYPE_ICON 广告预加载成功");
				if (!mAdCacheList.contains(5)) {
					mAdCacheList.add(5);
				}
			}

			@Override
			public void failure(String msg) {
				// index belongs to this one callback object, which is passed again on each retry,
				// so five retries run with delays of 3, 3, 3, 6 and 9 times 1000, and the sixth
				// failure only logs.
				if (index >= RETRY_LIST.length) {
					ZGLog.e("ad_info", "AD_TYPE_ICON 广告预加载失败，重试失败");
				} else {
					ZGLog.e("ad_info", "AD_TYPE_ICON 广告预加载失败，重试第" + (index + 1) + "次");
					final int delay = RETRY_LIST[index];
					index++;
					final IAdPreloadCallBack callback = this;
					AdUtils.runOnWorkThread(new Runnable() {

						@Override
						public void run() {
							preLoadIconNative(activity, callback);
						}
					}, delay * 1000);
				}
			}
		});
	}
}

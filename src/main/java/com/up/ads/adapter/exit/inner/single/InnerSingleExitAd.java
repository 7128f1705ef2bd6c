/*
 * Shows a single full-screen image exit ad picked by weight from the configured inner exit ads.
 * Every instance registers under a random UUID in a static map of weak references, which lets the
 * display activity find it from the id in its Intent. load() picks an AdInfo, decodes its two
 * cached images and reports the result to the listener. show() hands a registered copy of the
 * current ad to the page, then loads the next ad into this object.
 */
package com.up.ads.adapter.exit.inner.single;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.up.ads.adapter.common.AdInfo;
import com.up.ads.adapter.exit.inner.ExitAdListener;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.util.StorageDirs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

public class InnerSingleExitAd {

	private String id;

	private Bitmap portraitBitmap;

	private Bitmap landscapeBitmap;

	private boolean showMore;

	private AdInfo adInfo;

	// 广告是否加载完毕
	private boolean loaded;

	// 渠道信息
	private String afJson;

	private WeakReference<Context> contextRef;

	/**
	 * Entries are weak, so a registered ad can be collected once nothing else holds it;
	 * getInstance then returns null for that id.
	 */
	private static HashMap<String, WeakReference<InnerSingleExitAd>> instances = new HashMap<String, WeakReference<InnerSingleExitAd>>();

	private ExitAdListener listener;

	// 广告id
	private String placement;

	// What the page of the last show reads; load() after a show picks the next ad into this object.
	private InnerSingleExitAd shown;

	public InnerSingleExitAd(Context context) {
		contextRef = new WeakReference<Context>(context);
		id = UUID.randomUUID().toString();
		if (instances == null) {
			instances = new HashMap<String, WeakReference<InnerSingleExitAd>>();
		}
		instances.put(id, new WeakReference<InnerSingleExitAd>(this));

	}

	/**
	 * An unknown id makes get(id) return null and the chained get() throw, which is caught,
	 * logged, tracked and turned into null; a collected referent returns null without logging.
	 */
	public static InnerSingleExitAd getInstance(String id) {
		try {
			return instances.get(id).get();
		} catch (Throwable e) {
			LogHelper.error(e.getMessage());
			TrackingHelper.build().error("InnerSingleExitAd newInstance: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 按权重随机出广告信息
	 */
	private AdInfo pickRandomAdInfo() {
		ArrayList<AdInfo> srcList = SettingsManager.getInstance().getInnerExitAdInfos();
		// 如果为空，则不需要做任何事情。
		if (null == srcList || srcList.isEmpty()) {
			return null;
		}
		try {
			// Cumulative-weight pick: with weights 2, 3 and 5 the total is 10 and randomInt falls
			// in 0..9, so 0-1 pick the first ad, 2-4 the second and 5-9 the third.
			int totalWeight = 0;
			for (AdInfo info : srcList) {
				totalWeight += info.weight;
			}

			int randomInt = 0;

			// nextInt needs a positive bound, so a zero total leaves randomInt at 0.
			if (totalWeight > 0) {
				randomInt = new Random().nextInt(totalWeight);
			}

			int currentWeight = 0;
			for (AdInfo info : srcList) {
				currentWeight += info.weight;
				if (randomInt < currentWeight) {
					return info;
				}
			}
		} catch (Throwable e) {
			LogHelper.error(e.getMessage());
			TrackingHelper.build().error("InnerSingleExitAd getRandomAdInfo: " + e.getMessage());
		}

		// Reached when no cumulative weight exceeds randomInt, as when all weights are zero, or
		// after an exception, so the first listed ad is the fallback.
		return srcList.get(0);
	}

	/**
	 * 加载大图广告
	 */
	public void load() {
		// Cleared first so that a failed or thrown load leaves isLoaded() false.
		loaded = false;

		try {
			adInfo = pickRandomAdInfo();
			
			LogHelper.logInfo("退出大图广告，随机到的广告信息："+ adInfo);
			if (adInfo != null) {
				LogHelper.logInfo("InnerSingleExitAd imgUrlH: " + adInfo.imgUrlH + " imgUrlV: " + adInfo.imgUrlV);
				// decodeFile yields null when a cached file is absent or undecodable, and the
				// check below treats either null image as a failed load.
				portraitBitmap = BitmapFactory.decodeFile(StorageDirs.getCacheFile(adInfo.imgUrlV).getAbsolutePath());
				landscapeBitmap = BitmapFactory.decodeFile(StorageDirs.getCacheFile(adInfo.imgUrlH).getAbsolutePath());
			}

			if (adInfo == null || landscapeBitmap == null || portraitBitmap == null) {
				if (listener != null) {
					listener.onAdLoadFailed(0);
				}
			} else {
				if (listener != null) {
					// Set only inside the listener branch, so without a listener a successful
					// decode still leaves isLoaded() false.
					loaded = true;
					listener.onAdLoaded();
				}
			}
		} catch (Throwable e) {
			LogHelper.error(e.getMessage());
			TrackingHelper.build().error("InnerSingleExitAd load: " + e.getMessage());
		}

	}

	public void setListener(ExitAdListener listener) {
		this.listener = listener;
	}

	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
	}

	/**
	 * 广告展示
	 */
	public void show(String requestId) {

		try {
			Intent i = new Intent(contextRef.get(), UPInnerSingleExitAdActivity.class);
			// The stored context may not be an Activity, and starting an activity from a
			// non-Activity context requires a new task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A new instance registers itself under a fresh id, and that id, not this object's, is
			// what the page receives.
			shown = new InnerSingleExitAd(contextRef.get());
			shown.adInfo = adInfo;
			shown.portraitBitmap = portraitBitmap;
			shown.landscapeBitmap = landscapeBitmap;
			shown.listener = listener;
			i.putExtra("name", shown.id);
			i.putExtra("showMore", showMore);
			i.putExtra("affJson", afJson);
			i.putExtra("placement", placement);
			i.putExtra("requestId", requestId);
			contextRef.get().startActivity(i);
		} catch (Throwable e) {
			LogHelper.error(e.getMessage());
			TrackingHelper.build().error("InnerSingleExitAd show: " + e.getMessage());
		}

		// 先显示页面才算是一次展示，再去重新load广告
		load();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public ExitAdListener getListener() {
		return listener;
	}

	public void setAffJson(String affJson) {
		this.afJson = affJson;
	}	
	

	public AdInfo getAdInfo() {
		return adInfo;
	}

	public void setPlacement(String placement) {
		this.placement = placement;
	}
	
	public Bitmap getPortraitBitmap() {
		return portraitBitmap;
	}

	
	public Bitmap getLandscapeBitmap() {
		return landscapeBitmap;
	}
	
}

/*
 * Shows one UPLTV banner view at a caller-given rectangle. init stores the id and creates the
 * UPBannerAd. displayBannerAd checks the request, then on the main thread detaches the view from
 * the previous placement, sets a listener and wraps the view in an AdCustomView registered under
 * the new placement. pId and displayCount carry state across calls: pId is the placement now
 * holding the view, and displayCount gates the one-time close button.
 */
package com.lannoria.upltv;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.up.ads.UPBannerAd;
import com.up.ads.wrapper.banner.UPBannerAdListener;
import com.lannoria.ads.upltv.R;
import com.lannoria.plugin.zgads.ABanner;
import com.lannoria.plugin.zgads.AdCacheObj;
import com.lannoria.plugin.zgads.AdCustomView;
import com.lannoria.plugin.zgads.AdObjManager;
import com.lannoria.plugin.zgads.AdUtils;
import com.lannoria.plugin.zgads.IAdPluginCallBack;
import com.melrevo.log.ZGLog;

import org.json.JSONObject;

public class UpltvBanner extends ABanner {

	private static UpltvBanner sInstance = null;
	
	/**
	 * pId is the placement that last received the banner view; the next display hands it to
	 * multiBannerRemove.
	 */
	private String bannerId,pId;
	private int displayCount;
	
	public static synchronized UpltvBanner getInstance(){
		if (sInstance == null) {
			sInstance = new UpltvBanner();
		}
		return sInstance;
	}
	private UPBannerAd upBannerAd;
	@Override
	public void init(Activity activity, JSONObject initInfo,final IAdPluginCallBack listener) {
		// A null initInfo and a missing or empty "bannerId" both end here with 15, leaving
		// bannerId unset so that later displays fail with 6.
		if (initInfo == null|| TextUtils.isEmpty(initInfo.optString("bannerId"))) {
			listener.onFinish(15, "bannerId is null", null);
		}else{
			
			bannerId = initInfo.optString("bannerId");
			upBannerAd = new UPBannerAd(activity, bannerId);
			if (!mAdCacheList.contains(1)) {
				mAdCacheList.add(1);
			}
			listener.onFinish(-8, "upltv Banner广告初始化成功", null);
		}
	}
	
	/*
	 * 专门针对多banner做
	 * */
	private void multiBannerRemove(String placementId){
		// Nothing is removed unless the stored object is an AdCacheObj with a custom view, so an
		// unknown placement id does nothing.
		Object object = AdObjManager.getAdView(placementId);
		if (object instanceof AdCacheObj) {
			AdCacheObj adCacheObj = (AdCacheObj) object;
			AdCustomView adCustomView = adCacheObj.getCustomView();
			if (adCustomView != null) {
				adCustomView.removeView();
				AdObjManager.removeAdView(placementId);
			}
		}
	}
	
	@Override
	public void displayBannerAd(final Activity activity, int adsId, JSONObject jsonObject, final IAdPluginCallBack listener) {
		if (jsonObject == null || TextUtils.isEmpty(bannerId)) {
			listener.onFinish(6, "jsonObject or bannerId is null", null);
			return;
		}
		ZGLog.e("AdDebug", "displayBannerAd： " + jsonObject);
		final String placementId = jsonObject.optString("placementId");
		final JSONObject rect = jsonObject.optJSONObject("rect");
		if (TextUtils.isEmpty(placementId) || rect == null) {
			ZGLog.e("AdDebug", "appId or bannerId or placementId is null");
			listener.onFinish(6, "rect or placementId is null", null);
			return;
		}
		ZGLog.e("AdDebug", "转换成dp： " + px2dip(activity, rect.optInt("width")) + "*"+ px2dip(activity, rect.optInt("height")));
	
		AdUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ZGLog.e("AdDebug", "准备展示upltv banner广告");
				if (upBannerAd == null) {
					upBannerAd = new UPBannerAd(activity, bannerId);
				}
				// The same banner view is reused for every placement, so when it is already
				// attached the previous placement's wrapper is removed first; Android rejects
				// adding a view that still has a parent.
				if (upBannerAd.getBannerView().getParent() != null && !TextUtils.isEmpty(pId)) {
					multiBannerRemove(pId);
				}
				// Resetting the count on each display lets the close button be added again on the
				// new placement's first onDisplayed.
				displayCount = 0;
				pId = placementId;
				
				upBannerAd.setUpBannerAdListener(new UPBannerAdListener() {
					
					@Override
					public void onDisplayed() {
						// 广告展示成功
						ZGLog.e("AdDebug", "banner 显示广告");
						if (listener != null) {
							listener.onFinish(1, "显示广告", null);
						}
						displayCount++;
						if (displayCount == 1) {
							//设置自定义关闭控件
							//只在首次展示时添加，避免重复添加导致控件重叠
							final ImageView imageView =new ImageView(activity);
							imageView.setImageResource(R.drawable.zg_upltv_ad_close_img);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AdUtils.dip2px(activity, 18), AdUtils.dip2px(activity, 18));
							
							if (imageView.getParent() != null && imageView.getParent() instanceof ViewGroup) {
								((ViewGroup)imageView.getParent()).removeView(imageView);
							}
							
							((ViewGroup)upBannerAd.getBannerView().getParent()).addView(imageView, layoutParams);
							imageView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// removeAd is given a null listener, so it reports nothing,
									// and only the 3 below reaches the caller.
									removeAd(activity, 1, null, null);
									ZGLog.e("AdDebug", "关闭广告");
									if (listener != null) {
										listener.onFinish(3, "关闭广告", null);
									}
								}
							});
						}
					}
					
					@Override
					public void onClicked() {
						// 广告被点击
						ZGLog.e("AdDebug", "banner 点击广告");
						if (listener != null) {
							listener.onFinish(4, "点击广告", null);
						}
					}
				});
				
				AdCustomView adCustomView = new AdCustomView();
				adCustomView.addView(activity, upBannerAd.getBannerView(), rect);
				// The wrapper is registered under placementId, the same key stored in pId and
				// later handed to multiBannerRemove.
				addBannerView(placementId, adCustomView);
			}
		});
	}

	@Override
	public void removeAd(Activity activity, int adsId, JSONObject jsonObject,
			IAdPluginCallBack listener) {
		if (listener != null) {
			listener.onFinish(16, null, null);
		}
	}
	
	/**
	 * Divides by screen density and adds 0.5 before truncating, which rounds positive values: 300
	 * px at density 2.0 gives 150.5, truncated to 150; 100 px at density 1.5 gives 67.17,
	 * truncated to 67.
	 */
	public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(pxValue / scale + 0.5f);
    }
}

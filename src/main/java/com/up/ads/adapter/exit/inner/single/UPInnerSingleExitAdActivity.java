/*
 * Full-screen page that displays one exit ad and turns the user's choices into listener callbacks
 * and tracking reports. onCreate reads the ad id and the placement, channel, request and show-more
 * values from the Intent, fetches the registered ad and its listener, builds the layout and logs
 * one show event. Tapping the image opens the ad's click URL and logs a click. The confirm and
 * cancel buttons and the back key report the exit choice before closing, and the more button opens
 * the app list page.
 */
package com.up.ads.adapter.exit.inner.single;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.up.ads.adapter.common.AdInfo;
import com.up.ads.adapter.exit.inner.ExitAdListener;
import com.up.ads.adapter.exit.inner.UPAppsAdsActivity;
import com.up.ads.request.AuctionRequester;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.TrackingHelper;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UPInnerSingleExitAdActivity extends Activity implements View.OnClickListener {

	// 广告id
	private String placement;
	// 广告请求id
	private String requestId;

	private boolean showMore;

	private ImageView adImage;

	private Button moreButton;
	private Button yesButton;
	private Button cancelButton;

	private InnerSingleExitAd ad;
	private ExitAdListener listener;
	private AdInfo adInfo;

	// 渠道信息
	private String affJson;

	/**
	 * The layout and view ids are looked up by resource name; any failure here, including a null
	 * ad from the lookup in onCreate, is logged and closes the page.
	 */
	private void initLayout() {
		try {

			setContentView(Helper.getResId(this, "layout", "ad_activity_exit_single"));

			adImage = (ImageView) findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_image"));

			moreButton = (Button) findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_button_more"));
			yesButton = (Button) findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_button_yes"));
			cancelButton = (Button) findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_button_cancel"));

			adImage.setOnClickListener(this);
			moreButton.setOnClickListener(this);
			yesButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);

			// Picks the bitmap that matches the current orientation, so a rebuild after rotation
			// swaps the image.
			if (DeviceInfoHelper.getOrientation(this).equals("l")) {
				adImage.setImageBitmap(ad.getLandscapeBitmap());

			} else {
				adImage.setImageBitmap(ad.getPortraitBitmap());
			}

			// INVISIBLE hides the button but keeps its space in the layout.
			if (showMore == false) {
				moreButton.setVisibility(View.INVISIBLE);
			} else {
				moreButton.setVisibility(View.VISIBLE);
			}

		} catch (Throwable e) {
			LogHelper.error(e.getMessage());
			TrackingHelper.build().error("UPInnerSingleExitAdActivity layout: " + e.getMessage());
			finish();
		}
	}

	/**
	 * 按返回键默认对应取消挽留
	 */
	@Override
	public void onBackPressed() {

		if (listener != null) {
			listener.onExitCanceled();
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Ids are compared against names resolved on each click; only the four views registered in
		// initLayout reach here.
		if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_single_image")) {

			// The tracking log below runs in its own try block whose failures are ignored, so it
			// cannot undo the report, browser launch or callback above it.
			AuctionRequester.reportClick(adInfo.clickTracking);

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.clickUrl));
			startActivity(intent);
			if (listener != null) {
				listener.onAdClicked();
			}

			// 点击事件上传
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				// 渠道信息
				if (affJson != null) {
					// The channel JSON is URL-encoded as UTF-8 before it is added as a parameter.
					params.put("__aff_info", URLEncoder.encode(affJson, "UTF-8"));
				}
				params.put("__ad_id", placement);
				params.put("__click_pkg", adInfo.packageName);
				params.put("__req_id", requestId);
				// 发送点击上报
				TrackingHelper.build().setKey("_NEW_INNER_CLICK").addParams(params).log();
			} catch (Throwable t) {
			}
		}
		else if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_single_button_more")) {
			// The page is not finished here, so it stays behind the app list and the user can
			// return to the exit choice.
			startActivity(new Intent(this, UPAppsAdsActivity.class));
			if (listener != null) {
				listener.onMoreClicked();
			}
		} else if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_single_button_yes")) {
			if (listener != null) {
				listener.onExitConfirmed();
			}
			finish();
		} else if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_single_button_cancel")) {
			if (listener != null) {
				listener.onExitCanceled();
			}
			finish();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs when the system passes a configuration change to this activity instead of
		// recreating it; rebuilding reloads the image for the new orientation and rebinds the
		// click handlers.
		initLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			String adId = getIntent().getStringExtra("name");
			showMore = getIntent().getBooleanExtra("showMore", false);
			affJson = getIntent().getStringExtra("affJson");
			placement = getIntent().getStringExtra("placement");
			requestId = getIntent().getStringExtra("requestId");

			LogHelper.logInfo("退出大图广告，是否显示更多按钮：" + showMore);

			// getInstance returns null for an unknown or collected id, leaving listener and adInfo
			// null; initLayout then closes the page, and the show report below throws into the
			// catch.
			ad = InnerSingleExitAd.getInstance(adId);
			if (ad != null) {
				listener = ad.getListener();
				adInfo = ad.getAdInfo();
			}

			initLayout();

			if (listener != null) {
				listener.onAdShown();
			}

			// 先显示此页面才算是一次展示
			JSONArray showOffer = new JSONArray();

			// A single-ad page reports one offer, with order 1, under the show key.
			JSONObject cbObject = new JSONObject();
			// 展示顺序
			cbObject.put("__show_pkg", adInfo.packageName);
			cbObject.put("__show_order", 1);
			showOffer.put(cbObject);

			// 发送广告展示上报
			HashMap<String, String> params = new HashMap<String, String>();
			// 渠道信息
			if (affJson != null) {
				params.put("__aff_info", URLEncoder.encode(affJson, "UTF-8"));
			}
			params.put("__ad_id", placement);
			// 多广告同时展示上报顺序
			params.put("__show_offer", showOffer.toString());
			params.put("__req_id", requestId);
			TrackingHelper.build().setKey("_NEW_INNER_SHOW").addParams(params).log();
		} catch (Throwable e) {
			LogHelper.error(e.getMessage());
			TrackingHelper.build().error("UPInnerSingleExitAdActivity onCreate: " + e.getMessage());
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listener != null) {
			listener.onAdDestroyed();
		}
	}

}

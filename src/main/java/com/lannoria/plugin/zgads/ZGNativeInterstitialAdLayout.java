/*
 * Builds a native interstitial ad view from one of two inflated layouts and shows an ad view
 * inside a new AlertDialog. It fills in the title, description, images and button text. The
 * constructor picks the layout and binds the public view fields. addAdView then creates and shows
 * the dialog and wires the close, cancel and optional whole-area click handlers, and closeAdDialog
 * dismisses it from outside. Lifecycle events go to the callback stored by setListener, which must
 * be set before addAdView for onShow or onError to be reported.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.copy.nostra13.universalimageloader.core.ImageLoader;
import com.lannoria.common.view.widget.ZGShimmerLayout;
import com.lannoria.zgsdk.R;

public class ZGNativeInterstitialAdLayout extends RelativeLayout {
	public LinearLayout zg_native_interstitial_ad_linearlayout;
	public ImageView zg_native_interstitial_ad_icon;
	public TextView zg_native_interstitial_ad_title;
	public TextView zg_native_interstitial_ad_des;
	public TextView zg_native_interstitial_ad_but;
	public ImageView zg_native_interstitial_ad_logo_img;
	public ImageView zg_native_interstitial_ad_close;
	public ZGShimmerLayout zg_native_interstitial_ad_shimerlayout;
	/**
	 * Bound only by the big-image layout and null otherwise, which is why big-image loading checks
	 * it first.
	 */
	public ImageView zg_native_interstitial_ad_img_big;
	/**
	 * Replaced on every addAdView call; closeAdDialog and the click handlers all act on the most
	 * recent dialog.
	 */
	private AlertDialog alertDialog;
	private ZGNativeInterstitialCallback callback;

	/**
	 * isBigImgType picks the layout resource and the matching set of _big view ids, and each field
	 * is looked up in the layout just inflated into this view.
	 */
	public ZGNativeInterstitialAdLayout(Context context,boolean isBigImgType) {
		super(context);
		if(!isBigImgType) {
			LayoutInflater.from(context).inflate(R.layout.zg_native_interstitial_ad_layout, this);
			zg_native_interstitial_ad_linearlayout = (LinearLayout) findViewById(R.id.zg_native_interstitial_ad_linearlayout);
			zg_native_interstitial_ad_icon = (ImageView) findViewById(R.id.zg_native_interstitial_ad_icon);
			zg_native_interstitial_ad_title = (TextView) findViewById(R.id.zg_native_interstitial_ad_title);
			zg_native_interstitial_ad_des = (TextView) findViewById(R.id.zg_native_interstitial_ad_des);
			zg_native_interstitial_ad_but = (TextView) findViewById(R.id.zg_native_interstitial_ad_but);
			zg_native_interstitial_ad_logo_img = (ImageView) findViewById(R.id.zg_native_interstitial_ad_logo_img);
			zg_native_interstitial_ad_close = (ImageView) findViewById(R.id.zg_native_interstitial_ad_close);
			zg_native_interstitial_ad_shimerlayout = (ZGShimmerLayout) findViewById(R.id.zg_native_interstitial_ad_shimerlayout);
		}
		else {
			LayoutInflater.from(context).inflate(R.layout.zg_native_interstitial_ad_big_layout, this);
			zg_native_interstitial_ad_linearlayout = (LinearLayout) findViewById(R.id.zg_native_interstitial_ad_linearlayout_big);
			zg_native_interstitial_ad_icon = (ImageView) findViewById(R.id.zg_native_interstitial_ad_icon_big);
			zg_native_interstitial_ad_title = (TextView) findViewById(R.id.zg_native_interstitial_ad_title_big);
			zg_native_interstitial_ad_des = (TextView) findViewById(R.id.zg_native_interstitial_ad_des_big);
			zg_native_interstitial_ad_but = (TextView) findViewById(R.id.zg_native_interstitial_ad_but_big);
			zg_native_interstitial_ad_logo_img = (ImageView) findViewById(R.id.zg_native_interstitial_ad_logo_img_big);
			zg_native_interstitial_ad_close = (ImageView) findViewById(R.id.zg_native_interstitial_ad_close_big);
			zg_native_interstitial_ad_img_big = (ImageView) findViewById(R.id.zg_native_interstitial_ad_img_big);
			zg_native_interstitial_ad_shimerlayout = (ZGShimmerLayout) findViewById(R.id.zg_native_interstitial_ad_shimerlayout_big);
		}
	}
	
	/**
	 * Same as the full overload with isDownLoadType false, so only the close button, the back key
	 * or closeAdDialog end the ad.
	 */
	public void addAdView(Activity activity, View adView, String title,String des, String iconPath, String appInstallBigImgPath, int appDownLoadcount) {
		addAdView(activity, adView, title, des, iconPath, appInstallBigImgPath, appDownLoadcount, false);
	}
	/**
	 * 在自定义布局上弹出广告
	 * 
	 * @param activity
	 * @param adView
	 *            广告的填充view
	 * @param title
	 *            广告的标题
	 * @param des
	 *            广告的描述
	 * @param iconPath
	 *            广告图标的图片地址
	 * @param appInstallBigImgPath
	 *            广告大图的图片地址
	 * @param appDownLoadcount
	 *            广告类型，为 2 时按钮显示下载文案
	 * @param isDownLoadType 为 true 时点击整个广告区域触发点击回调
	 */
	public void addAdView(Activity activity, View adView, String title,String des, String iconPath, String appInstallBigImgPath, int appDownLoadcount,boolean isDownLoadType) {
		// A null activity or ad view ends here before any dialog exists; with no callback set, the
		// failure is silent.
		if (activity == null || adView == null) {
			if (callback != null)
				callback.onError("参数有误");
			return;
		}

		alertDialog = new AlertDialog.Builder(activity).create();
		// Touches outside are ignored, but the back key still cancels the dialog, which reaches
		// onClose through the cancel listener set below.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(true);
		// onShow is reported as soon as the empty dialog is shown, before the ad view and its
		// content are attached.
		alertDialog.show();
		if (callback != null)
			callback.onShow();

		Window window = alertDialog.getWindow();

		// Hides the status and navigation bars with sticky immersive flags on the dialog's decor
		// view so the ad fills the screen.
		if (Build.VERSION.SDK_INT >= 11) {
			View v = window.getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// A view can have only one parent, so the ad view is detached from any earlier container,
		// such as a previous dialog, before being added.
		if (adView.getParent() instanceof ViewGroup)
			((ViewGroup) adView.getParent()).removeView(adView);
		window.addContentView(adView,layoutParams);
		// Null or empty text is set as an empty string, so text from an earlier ad is cleared
		// rather than kept.
		zg_native_interstitial_ad_title.setText(TextUtils.isEmpty(title) ? "" : title);
		zg_native_interstitial_ad_des.setText(TextUtils.isEmpty(des) ? "" : des);

		if (!TextUtils.isEmpty(iconPath) && zg_native_interstitial_ad_icon != null)
			ImageLoader.getInstance().displayImage(iconPath,zg_native_interstitial_ad_icon);

		if (!TextUtils.isEmpty(appInstallBigImgPath) && zg_native_interstitial_ad_img_big != null)
			ImageLoader.getInstance().displayImage(appInstallBigImgPath, zg_native_interstitial_ad_img_big);
		
		// Only the value 2 selects the download label; any other value, such as 0 or 1, shows the
		// click-to-look label.
		if (appDownLoadcount != 2)
			zg_native_interstitial_ad_but.setText(activity.getString(R.string.cysdk_ad_click_to_look));
		else
			zg_native_interstitial_ad_but.setText(activity.getString(R.string.cysdk_ad_click_to_dowload));
		
		// The close button dismisses and reports onClose itself; dismiss does not fire the cancel
		// listener, so onClose is reported once per close.
		zg_native_interstitial_ad_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (callback != null)
					callback.onClose();

			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (callback != null)
					callback.onClose();
			}
		});
		// When enabled, tapping the content area reports onClick, dismisses, then reports onClose,
		// in that order; with no callback set, the tap does nothing.
		if (isDownLoadType) {
			zg_native_interstitial_ad_linearlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.onClick();
						alertDialog.dismiss();
						callback.onClose();
					}
				}
			});
		}
	}
	
	public void closeAdDialog() {
		// Acts only while the dialog is showing, so repeated calls report onClose at most once per
		// shown dialog; the shimmer animation is stopped only on this path.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			if (callback != null)
				callback.onClose();

			//顺带停止闪光动画
			if(Build.VERSION.SDK_INT > 10 && zg_native_interstitial_ad_shimerlayout!=null)
			zg_native_interstitial_ad_shimerlayout.stopShimmerAnimation();
		}

	}

	/**
	 * onError is reported only for a null activity or ad view; onClose follows the close button,
	 * the back key, closeAdDialog or a whole-area click.
	 */
	public interface ZGNativeInterstitialCallback {
		public void onShow();

		public void onClick();

		public void onClose();

		public void onError(String errerMsg);
	}
	
	
	public void setListener(ZGNativeInterstitialCallback callback) {
		this.callback = callback;
	}
}

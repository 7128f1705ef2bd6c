/*
 * Runs sharing through the share SDKs listed in the SDK config, each reached by name through
 * ThirdSdkReflect.invoke. share either calls an SDK's share directly when a scene is given, or
 * shows a grid dialog whose click handler fills in type and scene and then makes that call.
 * Results go to the caller's callback through shareResult, and onResume reports a cancellation if
 * a share is still open. The callback, transaction and open-share flag are static, so they are
 * shared by every instance and the last share call wins.
 */
package com.lannoria.plugin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lannoria.common.view.ZGToast;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.plugin.model.share.ZGShareInfo;
import com.lannoria.zgsdk.R;
import com.lannoria.zgsdk.ZGErrorCode;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.AndroidUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSdkShare implements IShare {

	private static IPluginCallback mCallback;
	private static String mTransaction;
	private Context mContext;
	private AlertDialog mDialog;
	/**
	 * Matched against upper-cased names, so a lower-case type such as "wx_share" still matches.
	 */
	private String FIELD_WX_SHARE = "WX_SHARE";
	private String FIELD_SINA_SHARE = "SINA_SHARE";
	private String FIELD_QQ_SHARE = "QQ_SHARE";
	private String FIELD_YYB_SHARE = "YYB_SHARE";
	private String FIELD_FB_SHARE = "FB_SHARE";
	/**
	 * Set when a share starts and cleared only by the three-argument shareResult; onResume reads
	 * it.
	 */
	private static boolean isShare;
	
	/**
	 * Stays null if loading the config throws.
	 */
	ArrayList<String> mShareList;
	
	public ThirdSdkShare() {
		try {
			mShareList = ZGBaseConfigHelper.getInstance().getSDKConfig().getShareList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void init(final Context context, JSONObject optional){
		Object[] params = new Object[]{context, optional};
		Class[] classes = new Class[] {Context.class, JSONObject.class};
		
		for (int i = 0; i < mShareList.size(); i++) {
			// The YYB check sits inside the loop, so WX and QQ init run once per list entry; with
			// [WX_SHARE, YYB_SHARE], WX init runs three times.
			ThirdSdkReflect.invoke(mShareList.get(i), "init", classes, params);
			// 如果分享里面有YYB分享的话，需要初始化WX和QQ SDK
			if (mShareList.contains(FIELD_YYB_SHARE)) {
				ThirdSdkReflect.invoke(FIELD_WX_SHARE, "init", classes, params);
				ThirdSdkReflect.invoke(FIELD_QQ_SHARE, "init", classes, params);
			}
		}
	}

	@Override
	public void share(Context activity, final ZGShareInfo shareInfo, IPluginCallback callback) {
		this.mContext = activity;
		// Assigns the static field, replacing the callback held for any earlier share.
		this.mCallback = callback;

		if (shareInfo == null) {
			// Returns before isShare and mTransaction are updated, so any earlier open share stays
			// as it was.
			callback.onFinished(ZGErrorCode.ERROR, "");
			return;
		}
		
		isShare = true;
		mTransaction = shareInfo.getTransaction();

		String type = shareInfo.getType();  //分享类型

		// A type is handled when its upper-cased form is listed, or when it is a WX or QQ type and
		// YYB_SHARE is listed: scene <= 0 shows the chooser, and a positive scene calls that SDK's
		// share at once under its upper-cased name. E.g. "qq_share" with list [YYB_SHARE] and
		// scene 1 calls QQ_SHARE directly; isShare then stays true until the three-argument
		// shareResult runs.
		if (!TextUtils.isEmpty(type)) {
			// 分享类型不为空进行处理请求
			if (mShareList.contains(type.toUpperCase()) || (mShareList.contains(FIELD_YYB_SHARE) && (type.equalsIgnoreCase(FIELD_WX_SHARE) || type.equalsIgnoreCase(FIELD_QQ_SHARE)))) {
				// 通过反射调用的方式进行处理 Scene = 1微信会话 = 2朋友圈
				if (shareInfo.getScene() <= 0) {

					// Scene <= 0 无效参数值，需要显示SDK 分享UI

					ArrayList<ShareIcon> shareIcons = new ArrayList<ShareIcon>();

					if (type.toUpperCase().equals(FIELD_WX_SHARE)) {
						shareIcons.add(ShareIcon.SHARE_TO_WX_SESSION);
						shareIcons.add(ShareIcon.SHARE_TO_WX_TIME_LINE);
					} else if (type.toUpperCase().equals(FIELD_SINA_SHARE)) {
						shareIcons.add(ShareIcon.SHARE_TO_SINA);
					} else if (type.toUpperCase().equals(FIELD_QQ_SHARE)) {
						shareIcons.add(ShareIcon.SHARE_TO_QQ_SESSION);
						shareIcons.add(ShareIcon.SHARE_TO_QZONE_SESSION);
					} else if (type.toUpperCase().equals(FIELD_YYB_SHARE)) {
						shareIcons.add(ShareIcon.SHARE_TO_WX_SESSION);
						shareIcons.add(ShareIcon.SHARE_TO_WX_TIME_LINE);
						shareIcons.add(ShareIcon.SHARE_TO_QQ_SESSION);
						shareIcons.add(ShareIcon.SHARE_TO_QZONE_SESSION);
					} else if (type.toUpperCase().equals(FIELD_FB_SHARE)) {
						shareIcons.add(ShareIcon.SHARE_TO_FACEBOOK);
					}

					showShareDialog(shareIcons, shareInfo);

				} else {
					// 直接调用SDK进行分享
					ThirdSdkReflect.invoke(type.toUpperCase(), "share", new Class[]{Context.class, ZGShareInfo.class, IPluginCallback.class}, new Object[]{activity, shareInfo, mCallback});
				}
			} else {
				// 当前渠道记包无该分享渠道昂~
				ZGToast.showToast(activity.getString(R.string.cysdk_not_support_share_type));
				// Also clears isShare and the stored transaction, so onResume reports nothing
				// afterwards.
				shareResult(2, activity.getString(R.string.cysdk_not_support_share_type), shareInfo.getTransaction());
			}
		} else {
			// 分享类型为空进行处理请求
			ArrayList<ShareIcon> shareIconList = new ArrayList<>();
			// Icons are added per configured entry with no de-duplication; with both WX_SHARE and
			// YYB_SHARE listed, the two WX icons appear twice.
			if (mShareList.contains(FIELD_WX_SHARE)) {
				shareIconList.add(ShareIcon.SHARE_TO_WX_SESSION);
				shareIconList.add(ShareIcon.SHARE_TO_WX_TIME_LINE);
			}
			if (mShareList.contains(FIELD_SINA_SHARE)) {
				shareIconList.add(ShareIcon.SHARE_TO_SINA);
			}
			if (mShareList.contains(FIELD_QQ_SHARE)) {
				shareIconList.add(ShareIcon.SHARE_TO_QQ_SESSION);
				shareIconList.add(ShareIcon.SHARE_TO_QZONE_SESSION);
			}
			if (mShareList.contains(FIELD_YYB_SHARE)) {
				shareIconList.add(ShareIcon.SHARE_TO_WX_SESSION);
				shareIconList.add(ShareIcon.SHARE_TO_WX_TIME_LINE);
				shareIconList.add(ShareIcon.SHARE_TO_QQ_SESSION);
				shareIconList.add(ShareIcon.SHARE_TO_QZONE_SESSION);
			}
			if (mShareList.contains(FIELD_FB_SHARE)) {
				shareIconList.add(ShareIcon.SHARE_TO_FACEBOOK);
			}
			showShareDialog(shareIconList, shareInfo);
		}
	}

	/**
	 * Unlike the three-argument form, leaves isShare and mTransaction set, so onResume can still
	 * report a cancellation afterwards.
	 */
	@Deprecated
	public void shareResult(int state, String content) {
		if (mCallback != null) {
			JSONObject jsonState = new JSONObject();
			try {
				jsonState.put("flag", state);
				jsonState.put("desc", content);
				jsonState.put("extInfo", "");
				jsonState.put("platform", 0);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			mCallback.onFinished(ZGErrorCode.SUCCEED, jsonState.toString());
			return;
		}
	}

	public void shareResult(int state, String content, String transaction){
		// Cleared even when no callback is held.
		isShare = false;
		if (mCallback != null){
			JSONObject jsonState = new JSONObject();
			try {
				jsonState.put("flag", state);
				jsonState.put("desc", content);
				jsonState.put("transaction", transaction);
				jsonState.put("extInfo", "");
				jsonState.put("platform", 0);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			mTransaction = null;
			// The outcome is carried in the flag field; the callback code is SUCCEED for every
			// state, including 2 for unsupported or cancelled shares.
			mCallback.onFinished(ZGErrorCode.SUCCEED, jsonState.toString());
			return;
		}
	}

	/**
	 * @description 未指定scene的分享都会从该方法发起，显示分享平台选择对话框
	 */
	private void showShareDialog(final ArrayList<ShareIcon> ShareIcons, final ZGShareInfo shareInfo) {
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Uses mContext from the last share call; each dialog replaces mDialog, which the
				// click listener dismisses.
				mDialog = AndroidUtils.showCustomDialog(mContext, R.layout.cy_dialog_share, R.id.iv_finish);
				mDialog.setCanceledOnTouchOutside(true);
				GridView shareGridView = (GridView) mDialog.findViewById(R.id.gv_share);
				shareGridView.setAdapter(new ShareAdapter(ShareIcons));
				shareGridView.setOnItemClickListener(getOnItemClickListener(shareInfo));
			}
		});
	}

	private AdapterView.OnItemClickListener getOnItemClickListener(final ZGShareInfo shareInfo) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShareIcon icon = (ShareIcon) parent.getAdapter().getItem(position);
				// Sina and Facebook set no scene, so shareInfo keeps whatever scene it arrived
				// with.
				switch (icon) {
					case SHARE_TO_WX_SESSION:
						shareInfo.setType("wx_share");
						shareInfo.setScene(1);
						break;
					case SHARE_TO_WX_TIME_LINE:
						shareInfo.setType("wx_share");
						shareInfo.setScene(2);
						break;
					case SHARE_TO_SINA:
                        ZGToast.showToast("Sina WeiBo is not support");
                        shareInfo.setType("sina_share");
						break;
					case SHARE_TO_QQ_SESSION:
						shareInfo.setType("qq_share");
						shareInfo.setScene(1);
						break;
					case SHARE_TO_QZONE_SESSION:
                        shareInfo.setType("qq_share");
						shareInfo.setScene(2);
						break;
                    case SHARE_TO_FACEBOOK:
                        shareInfo.setType("fb_share");
                        break;
				}
				mDialog.dismiss();
				// The types set above are lower-case and are upper-cased here, e.g. "qq_share"
				// resolves as QQ_SHARE.
				ThirdSdkReflect.invoke(shareInfo.getType().toUpperCase(), "share", new Class[]{Context.class, ZGShareInfo.class, IPluginCallback.class}, new Object[]{mContext, shareInfo, mCallback});
				mDialog.dismiss();
			}
		};
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Class[] paramTypes = new Class[] {int.class, int.class, Intent.class};
		Object[] params = new Object[] {requestCode, resultCode, data};

		// QQ_SHARE receives onActivityResult once when YYB_SHARE is configured, even if it is
		// not listed itself.
		for (int i = 0; i < mShareList.size(); i++) {
			ThirdSdkReflect.invoke(mShareList.get(i), "onActivityResult", paramTypes, params);
		}
		// WX_SHARE gets no extra forward for YYB_SHARE here, unlike in init.
		if (mShareList.contains(FIELD_YYB_SHARE) && !mShareList.contains(FIELD_QQ_SHARE)) {
			ThirdSdkReflect.invoke(FIELD_QQ_SHARE, "onActivityResult", paramTypes, params);
		}
	}

	/**
	 * 分享未返回结果时回到界面，视为取消分享
	 */
	public void onResume(Activity activity) {
		ZGLog.e("share", "share onResume isShare:" + isShare);
		// A share still open when the activity resumes is reported as flag 2 with the stored
		// transaction; since isShare is static, any instance's onResume can report it.
		if (isShare) {
			shareResult(2, "Share cancellation", mTransaction);
		}
	}

}

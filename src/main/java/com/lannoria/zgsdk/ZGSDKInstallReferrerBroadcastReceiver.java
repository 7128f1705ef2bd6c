/*
 * Reports where the app install came from. On a broadcast it checks the version code of the
 * installed Play Store app and then either reads the referrer extra from the intent or queries the
 * Play Install Referrer service. Both paths end in upLoadinstallReferrer, which parses the
 * query-style referrer and reports utm_source, utm_medium and two timestamps joined by '#'.
 * onReceive stores the context and intent in fields that getConnect and getInstallReferrerData
 * read later, so it must run first.
 */
package com.lannoria.zgsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.lannoria.platform.define.ReportConstant;
import com.melrevo.log.ZGLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ZGSDKInstallReferrerBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Returns the version code of the com.android.vending package, or -1 when the lookup throws;
	 * onReceive then takes the legacy path.
	 */
	public static int getAppVersionCode(Context context) {
		int appVersionCode;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.android.vending", 0);
			appVersionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			appVersionCode = -1;
		}

		return appVersionCode;
	}
	private Context context = null;
	private Intent intent = null;
	private InstallReferrerClient mReferrerClient;
	/**
	 * This listener is shared by every client that getConnect builds. A disconnect builds a new
	 * client and reconnects, and every setup result ends the connection afterwards.
	 */
	private InstallReferrerStateListener installReferrerStateListener = new InstallReferrerStateListener() {

		@Override
		public void onInstallReferrerServiceDisconnected() {
			ZGLog.e("wings", "onInstallReferrerServiceDisconnected()");

			getConnect();
		}

		@Override
		public void onInstallReferrerSetupFinished(int responseCode) {
			switch (responseCode) {
			case InstallReferrerClient.InstallReferrerResponse.OK:
				ZGLog.e("wings", "与谷歌商店连接成功");
				// getMessage must run before endConnection below, because it reads from the
				// still-open client.
				getMessage();
				break;
			case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
				ZGLog.e("wings", "与谷歌商店连接失败败：API not available on the current Play Store app");
				break;
			case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
				ZGLog.e("wings", "InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE");
				break;
			default:
				break;
			}
			mReferrerClient.endConnection();
		}
	};

	private void getConnect() {
		// Ends any previous client first so only one connection is held. The new client is built
		// from the context saved by onReceive.
		if (mReferrerClient != null) {
			mReferrerClient.endConnection();
		}
		mReferrerClient = InstallReferrerClient.newBuilder(context).build();
		mReferrerClient.startConnection(installReferrerStateListener);
	}

	/**
	 * 早期版本获取渠道来源的方式
	 */
	private void getInstallReferrerData() {
		Bundle extras = intent.getExtras();
		// The referrer is uploaded only for a non-null referrer extra. When the intent has no
		// extras, the log shows an empty value.
		String referrer = "";
		if (extras != null) {
			referrer = extras.getString("referrer");
			if (referrer != null) {
				upLoadinstallReferrer(referrer);
			}
		}
		ZGLog.e("wings", "referrer=" + referrer);
	}

	/**
	 * 请谷歌接口获取渠道来源
	 */
	private void getMessage() {
		try {
			ReferrerDetails reDetails = mReferrerClient.getInstallReferrer();
			// Appends the click and install-begin timestamps as extra key=value pairs so
			// getSplitData parses them like the utm fields. For example, "utm_source=x" becomes
			// "utm_source=x&referrerClickTimestampSeconds=12&installBeginTimestampSeconds=34".
			String referrer = reDetails.getInstallReferrer() + "&referrerClickTimestampSeconds="
			    + reDetails.getReferrerClickTimestampSeconds();
			referrer = referrer + "&installBeginTimestampSeconds="
			    + reDetails.getInstallBeginTimestampSeconds();

			upLoadinstallReferrer(referrer);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将格式为"utm_source=organic&utm_medium=organic"的渠道来源字符串格式转为jsonobj，便于获取其中的渠道来源
	 */
	private JSONObject getSplitData(String referrer) {
		JSONObject jsonObject = new JSONObject();
		String[] split = referrer.split("&");
		for (String temp : split) {
			// Splits at the first '=' only, so values may contain '='. A pair without '=' yields
			// one element and is skipped, and a repeated key keeps its last value. For example,
			// "a=1&b&c=x=y" gives {a:"1", c:"x=y"}.
			String[] split1 = temp.split("=", 2);
			for (int i = 0; i < split1.length; i++) {
				try {
					// 没有值的参数跳过
					if (split1.length > 1) {
						jsonObject.put(split1[0], split1[1]);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		return jsonObject;
	}

	/**
	 * 利用json格式，获取其中的渠道来源并上传
	 */
	private void upLoadinstallReferrer(String referer) {
		ZGLog.e("wings", "referer=" + referer);

		JSONObject object = getSplitData(referer);
		ZGLog.e("wings", "object=" + object.toString());

		// optString turns missing keys into empty strings, so the report always has four
		// '#'-separated fields, for example "x#y##".
		StringBuilder sb = new StringBuilder();
		sb.append(object.optString("utm_source"));
		sb.append("#");
		sb.append(object.optString("utm_medium"));
		sb.append("#");
		sb.append(object.optString("referrerClickTimestampSeconds"));
		sb.append("#");
		sb.append(object.optString("installBeginTimestampSeconds"));
		ReportConstant.reportData(20, 20001, sb.toString());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String mAction = intent.getAction();
		int appVersionCode = getAppVersionCode(context);
		this.context = context;
		this.intent = intent;
		ZGLog.e("wings", "收到广播的回调mAction=" + mAction + "||appVersionCode:" + appVersionCode);
		// Play Store versions at or above this code use the Install Referrer service. Lower ones,
		// including -1 from a failed lookup, read the broadcast's referrer extra.
		if (appVersionCode >= 80837300) {
			ZGLog.e("wings", "新版获取渠道来源数据");
			getConnect();
		} else {
			ZGLog.e("wings", "旧版获取渠道来源数据");
			getInstallReferrerData();
		}
	}
}

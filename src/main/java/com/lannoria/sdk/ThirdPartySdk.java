/*
 * Adapts the plugin-level ThirdSdkAdapter calls to SdkManager and turns each SdkCallback outcome
 * into an IPluginCallback result carrying a ZGErrorCode. initApp sets the host and marks
 * SdkManager initialized. init builds the init JSON from base config, app ext info and special
 * config. login adds the game id and version, then chooses a permission flag before delegating.
 * The account-switch setting read in init is kept in mSupportAccountSwitch and reported by
 * getSupportAccountSwitch. Context arguments are cast to Activity when passed on.
 */
package com.lannoria.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.lannoria.common.utils.PermissionUtils;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.platform.model.ZGSDKBaseInfo;
import com.lannoria.platform.pay.ZGPayObject;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.plugin.sdk.ThirdSdkAdapter;
import com.lannoria.zgsdk.IApplication;
import com.lannoria.zgsdk.ZGErrorCode;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartySdk extends ThirdSdkAdapter implements IApplication {
	private static final String WX_H5_ZG = "WX_H5_ZG";
	private static final String ALI_ZG = "ALI_ZG";
	private static final String WX_ZG = "WX_ZG";
	private static ThirdPartySdk sInstance = null;
	private IPluginCallback loginCallback;
	private Context mContext;
	private JSONObject msdkLoginInfo;
	/**
	 * Stays true until init reads the isSupportAccountSwitch config.
	 */
	private boolean mSupportAccountSwitch = true;

	/**
	 * Sets the adapter's type code, which init later sends as payType.
	 */
	public ThirdPartySdk(String host) {
		super(host);
		this.mType = 1000;
		this.mInitOnline = true;
	}

	/**
	 * The host is used only when the first instance is created; later calls return that instance
	 * and ignore their argument.
	 */
	public static synchronized ThirdPartySdk getInstance(String host) {
		if (sInstance == null) {
			sInstance = new ThirdPartySdk(host);
		}
		return sInstance;
	}

	@Override
	public void switchAccount(Context context, final IPluginCallback callback) {
		SdkManager.getInstance().switchAccount((Activity) context, new SdkCallback() {

			@Override
			public void onError(LannoRiaErrorCode lannoRiaErrorCode, Object o) {
				callback.onFinished(ZGErrorCode.SWITCH_ACCOUNT_FAILURE, o.toString());
			}

			@Override
			public void onSuccess(Object o) {
				callback.onFinished(ZGErrorCode.SUCCEED, o.toString());
			}

			@Override
			public void onCancel(String cancelMsg) {
				callback.onFinished(ZGErrorCode.SWITCH_ACCOUNT_CANCLE, cancelMsg);
			}
		});
	}

	@Override
	public void login(Context context, final IPluginCallback callback, JSONObject loginInfo) {

		this.loginCallback = callback;
		this.mContext = context;
		// A null login info is replaced so gameId and gameVersion can still be added; putOpt skips
		// either one when the app ext info has no value for it.
		if (loginInfo == null) {
			loginInfo = new JSONObject();
		}
		try {
			loginInfo.putOpt("gameId", ZGSDKForLannoRia.getAppExtInfo().get("gameId"));
			loginInfo.putOpt("gameVersion", ZGSDKForLannoRia.getAppExtInfo().get("gameVersion"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.msdkLoginInfo = loginInfo;

		// The flag is false only when permissions must be checked and the two storage permissions
		// are not both granted; SdkManager stores it as its login flag.
		if (!PermissionUtils.needCheckPermissions(mContext)) {
			goToLogin(true);
		} else if (!PermissionUtils.hasPermissions(mContext, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
			goToLogin(false);
		} else {
			goToLogin(true);
		}

	}

	/**
	 * Relies on the context, login info and callback stored by login, so it must follow that call.
	 */
	private void goToLogin(boolean writePhoneState) {

		SdkManager.getInstance().login((Activity) mContext, new SdkCallback() {

			@Override
			public void onError(LannoRiaErrorCode lannoRiaErrorCode, Object o) {
				loginCallback.onFinished(ZGErrorCode.LOGIN_FAILURE, o.toString());
			}

			@Override
			public void onSuccess(Object o) {
				ZGLog.e("haoran", "login：onSuccess---" + o.toString());
				loginCallback.onFinished(ZGErrorCode.SUCCEED, o.toString());
			}

			@Override
			public void onCancel(String cancelMsg) {
				loginCallback.onFinished(ZGErrorCode.LOGIN_CANCLE, cancelMsg);
			}
		}, this.msdkLoginInfo, writePhoneState);
	}

	@Override
	public void pay(final Context context, final IPluginCallback callback, JSONObject orderData, String serviceName, final ZGPayObject payObject) {
		// The pay call is posted to the main thread, and the pay info is taken from payObject
		// there.
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				SdkManager.getInstance().pay((Activity) context, payObject.getPayInfo(), callback, payObject);

			}
		});
	}

	@Override
	public void init(Context context, final IPluginCallback callback, JSONObject config) {
		// Fields are added to the base-info JSON; a JSONException skips the remaining fields, but
		// initSdk still runs with what was added.
		JSONObject msdkInitInfo = ZGBaseConfigHelper.getInstance().getJSONBaseInfo();
		String idVerify = config.optString("idVerify");
		String isSupportAccountSwitch = config.optString("isSupportAccountSwitch");
		try {
			if (ZGSDKForLannoRia.getAppExtInfo() != null && ZGSDKForLannoRia.getAppExtInfo().get("fromGameCenter") != null) {
				msdkInitInfo.put("fromGameCenter", ((Boolean) ZGSDKForLannoRia.getAppExtInfo().get("fromGameCenter")).booleanValue());
			}

			msdkInitInfo.putOpt("channel", ZGSDKForLannoRia.getAppExtInfo().get("channel"));

			msdkInitInfo.put("supportType", ZGBaseConfigHelper.getInstance().getSDKConfig().getPayTypeSupport());

			msdkInitInfo.put("payType", this.mType);

			// Only "0", "1" or "2" are copied, as numbers; an empty or any other value leaves
			// idVerify out.
			if (!TextUtils.isEmpty(idVerify) && idVerify.equals("1")) {
				msdkInitInfo.put("idVerify", 1);
			} else if (!TextUtils.isEmpty(idVerify) && idVerify.equals("0")) {
				msdkInitInfo.put("idVerify", 0);
			} else if (!TextUtils.isEmpty(idVerify) && idVerify.equals("2")) {
				msdkInitInfo.put("idVerify", 2);
			}

			// Only "0" turns switching off; an empty or any other value, e.g. "1", keeps it on and
			// sends 1.
			if (!TextUtils.isEmpty(isSupportAccountSwitch) && isSupportAccountSwitch.equals("0")) {
				msdkInitInfo.put("isSupportAccountSwitch", 0);
				mSupportAccountSwitch = false;
			} else {
				msdkInitInfo.put("isSupportAccountSwitch", 1);
				mSupportAccountSwitch = true;
			}
			
			// The "365you" default applies only when the configured value is missing or its string form is empty.
			if(ZGSDKForLannoRia.getSpecialConfig().get("game_type") == null || TextUtils.isEmpty(String.valueOf(ZGSDKForLannoRia.getSpecialConfig().get("game_type")))) {
				msdkInitInfo.put("game_type", "365you");
			} else {
				msdkInitInfo.put("game_type",String.valueOf(ZGSDKForLannoRia.getSpecialConfig().get("game_type")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only success is forwarded, with an empty message; errors and cancels are dropped here.
		SdkManager.getInstance().initSdk((Activity) context, new SdkCallback() {

			@Override
			public void onError(LannoRiaErrorCode lannoRiaErrorCode, Object o) {
			}

			@Override
			public void onSuccess(Object o) {
				ZGLog.e("haoran", "初始化：onSuccess:" + o.toString());
				callback.onFinished(ZGErrorCode.SUCCEED, "");
			}

			@Override
			public void onCancel(String cancelMsg) {
			}
		}, msdkInitInfo);
	}

	@Override
	public void appendQueryParameter(Map<String, Object> maps) {
		super.appendQueryParameter(maps);
		// Adds the SDK version name after the base entries, so it overwrites any existing value
		// under that key.
		maps.put("365youSdkVersion", SdkManager.VERSION_NAME);
	}

	/**
	 * Runs verification only when SdkManager reports it is required, and sends an empty string in
	 * place of a null or empty message. When verification is not required, ERROR is reported with
	 * a resource string, which needs a non-null context.
	 */
	public void showRealNameDialog(Context context, final IPluginCallback callback) {

		if (SdkManager.getInstance().needCheckRealName()) {
			if (context != null)
				SdkManager.getInstance().verifyRealName((Activity) context, new SdkCallback() {

					@Override
					public void onError(LannoRiaErrorCode lannoRiaErrorCode, Object o) {
						if (callback == null)
							return;

						if (o == null) {
							callback.onFinished(ZGErrorCode.ERROR, "");
						} else {
							callback.onFinished(ZGErrorCode.ERROR, o.toString());
						}
					}

					@Override
					public void onSuccess(Object o) {
						if (callback == null)
							return;

						if (o == null) {
							callback.onFinished(ZGErrorCode.SUCCEED, "");
						} else {
							callback.onFinished(ZGErrorCode.SUCCEED, o.toString());
						}
					}

					@Override
					public void onCancel(String s) {
						if (callback == null)
							return;

						if (TextUtils.isEmpty(s)) {
							callback.onFinished(ZGErrorCode.CANCEL, "");

						} else {
							callback.onFinished(ZGErrorCode.CANCEL, s);

						}
					}
				});
		} else {
			callback.onFinished(ZGErrorCode.ERROR, context.getString(R.string.cysdk_has_shiming_or_no_need_shiming));
		}
	}

	public boolean needCheckRealName() {
		return SdkManager.getInstance().needCheckRealName();
	}

	/**
	 * Reports "1" when account switching is supported and "2" when it is not.
	 */
	@Override
	public String getSupportAccountSwitch() {
		if (mSupportAccountSwitch)
			return "1";
		else
			return "2";
	}

	@Override
	public void initApp(Application application) {
		ZGLog.e("haoran", "initApp");
		// The host is set before initApp marks the SDK initialized; the callbacks passed in ignore
		// every outcome.
		SdkManager.getInstance().setHost(ZGBaseConfigHelper.getInstance().getBaseInfo().getHost());
		SdkManager.getInstance().initApp(application, new SdkCallback() {

			@Override
			public void onError(LannoRiaErrorCode lannoRiaErrorCode, Object o) {
			}

			@Override
			public void onSuccess(Object o) {
			}

			@Override
			public void onCancel(String cancelMsg) {
			}
		});
	}

	/**
	 * Returns at most one WeChat entry, with ZXH5_WX taking precedence over TX_WX, plus ALI_ZG
	 * when ALI_PAY is supported. For example, support containing ZXH5_WX, TX_WX and ALI_PAY gives
	 * {WX_H5_ZG, ALI_ZG}, only TX_WX gives {WX_ZG}, and none gives an empty array.
	 */
	@Override
	public String[] getChannelSupportPayType() {

		List<String> temPayList = new ArrayList<String>();

		ZGSDKBaseInfo baseInfo = ZGBaseConfigHelper.getInstance().getBaseInfo();
		if (baseInfo.getPaySupport().contains("ZXH5_WX")) {
			temPayList.add(WX_H5_ZG);
		} else if (baseInfo.getPaySupport().contains("TX_WX")) {
			temPayList.add(WX_ZG);
		}
		if (baseInfo.getPaySupport().contains("ALI_PAY")) {
			temPayList.add(ALI_ZG);
		}
		
		if(temPayList.size() == 2) {
			return new String[] { temPayList.get(0),temPayList.get(1)};
		} else if(temPayList.size() == 1) {
			return new String[] { temPayList.get(0)};
		}

		return new String[] {};
	}
}

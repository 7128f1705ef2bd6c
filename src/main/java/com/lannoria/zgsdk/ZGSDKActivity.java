/*
 * Runs SDK login, payment and customer-service work for a caller that starts this nearly invisible
 * activity and reads back a result code and extras. onCreate and onNewIntent both hand off to
 * doCoZGSDKWork, which dispatches on the work_type extra. If the SDK holds no user info yet,
 * doCoZGSDKWork first runs ZGSDK init and then login, and calls itself again. The login and pay
 * paths reply through setResult with RESULT_SUCCESS, RESULT_FAILED or RESULT_NO_CALLBACK, carrying
 * login_data or pay_data and, on failure, the error code under zen_code, and then call finish().
 */
package com.lannoria.zgsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lannoria.common.view.ZGToast;
import com.lannoria.platform.define.ReportConstant;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.service.RequestUtils;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.JSONUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 联运时协助调用SDK的透明Activity，启动方式采用intent启动，
 * 启动需要在intent内添加work_type字段，说明该activity需要做的事情，
 * 典型值为login,pay,home_pay,zgcustom
 */

public class ZGSDKActivity extends Activity {
	private final static String TAG = "ZGSDKActivity";

	// 用来获取在联运框架内的userinfo的json字符串的key
	private static final String USER_JSON = "ly_user_json";
	// 返回时带回的错误码的key
	private static final String ZEN_CODE = "zen_code";
	// Login返回的时候登录的信息key
	private static final String LOGIN_DATA = "login_data";
	// 支付返回的时候支付信息的key
	private static final String PAY_DATA = "pay_data";
	// 登录返回的时候带回的请求参数信息
	private static final String COMMON_PARAM = "common_param";

	/**
	 * Holds the ly_user_json extra from the latest login request; only the login branch writes it.
	 */
	private String userinfo;

	private static final int REQUEST_LOGIN = 200;

	private static final int REQUEST_PAY = 201;

	private static final int HOME_GAME_PAY = 202;
	/** 成功的返回码. */
	private static final int RESULT_SUCCESS = 100;
	/** 失败的返回码. */
	private static final int RESULT_FAILED = 101;
	/** 取消或无回调的返回码. */
	private static final int RESULT_NO_CALLBACK = 102;
	/**
	 * onCreate开始调用相关的操作
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is attached. Together with the 1x1
		// size at the top-left corner below, this keeps the activity effectively invisible while
		// the SDK shows its own UI.
		requestWindowFeature(1);
		getWindow().setFlags(1024, 1024);//全屏

		Window window = getWindow();
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.height = 1;// 高设置为1pix
		lp.width = 1;// 宽设置为1pix
		window.setAttributes(lp);
		doCoZGSDKWork();//联运框架内协助调用sdk进行登录支付
		ZGLog.e(TAG, "onCreate");

	}

	/**
	 * 用户信息为空时先初始化并登录SDK，再执行work_type对应的操作
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void doCoZGSDKWork() {
		// A null user info sends control to the else branch, which re-inits and logs in. On login
		// success it re-enters this method, so the original work_type is handled with the fresh
		// session.
		ZGUserInfo zgUserInfo = ZGSDK.getInstance().getUserInfo();
		ZGLog.e(TAG, "zgUserInfo=" + zgUserInfo);
		if (zgUserInfo != null) {
			final Intent intent = getIntent();
			if (intent == null) {
				ZGToast.showToast(getString(R.string.cysk_no_permission_use));
				return;
			}

			// The four work_type checks are separate ifs, not else-ifs; a missing or unknown
			// work_type matches none of them, and nothing is done here.
			String work_type = intent.getStringExtra("work_type");
			ZGLog.e(TAG, "work_type=" + work_type);
			if (TextUtils.equals(work_type, "login")) {// 直接登录检查
				userinfo = intent.getStringExtra(USER_JSON);
				ZGLog.e(TAG, "userinfo=" + userinfo);
				// The caller may send the literal string "null" as well as an empty value. Both
				// are answered with LOGIN_FAILURE and RESULT_FAILED without contacting the SDK.
				if (TextUtils.isEmpty(userinfo)
						|| TextUtils.equals("null", userinfo)) {
					Intent result = new Intent();
					result.putExtra(LOGIN_DATA,
							getString(R.string.cysdk_please_login_first_exterior));
					Bundle bundle = new Bundle();
					bundle.putSerializable(ZEN_CODE,
							ZGErrorCode.LOGIN_FAILURE);
					result.putExtras(bundle);
					setResult(RESULT_FAILED, result);
					finish();
				} else {
					String appId = intent.getStringExtra("appId");
					String appKey = intent.getStringExtra("appKey");
					// CoZgsdkVer defaults to 0 when the extra is absent, and doLogin then leaves
					// it out of the request params.
					int ver = intent.getIntExtra("CoZgsdkVer", 0);
					doLogin(userinfo, appId, appKey, ver);
				}
			}

			if (TextUtils.equals(work_type, "pay")) {
				final ZGPayInfo zgPayInfo = (ZGPayInfo) intent
						.getSerializableExtra("ZG_payinfo");
				doPay(zgPayInfo);
				// Lets a tap outside the 1x1 window close the activity. setFinishOnTouchOutside
				// needs API 11, which matches the HONEYCOMB TargetApi on this method.
				setFinishOnTouchOutside(true);//点击屏幕后关闭
			}

			if (TextUtils.equals(work_type, "home_pay")) {
				final ZGPayInfo zgPayInfo = (ZGPayInfo) intent
						.getSerializableExtra("ZG_payinfo");
				final int goodsid = intent.getIntExtra("goodsid", 0);
				doHomePay(zgPayInfo, goodsid);
				setFinishOnTouchOutside(true);//点击屏幕后关闭
			}

			if (TextUtils.equals(work_type, "zgcustom")) {
				final String gameid = intent.getStringExtra("gameId");
				if (!TextUtils.isEmpty(gameid)) {
					try {
						// The helper is looked up by reflection, so its class is only needed at
						// run time. Any failure (class absent, no such method, invocation error)
						// is only logged, and the activity finishes either way.
						Class clazz = Class
								.forName("com.lannoria.extfunction.custom.CustomerHelper");
						Method method = clazz.getMethod("showCustomDialog",
								Context.class, String.class);
						method.invoke(clazz, ZGSDKActivity.this, gameid);
					} catch (Exception e) {
						ZGLog.e("CUSTOMER", "no customer helper; e:"
								+ e.toString());
					}
					finish();
				}
			}

		} else {
			Toast.makeText(this,
					getString(R.string.cysdk_long_time_no_connect_tryagain),
					Toast.LENGTH_SHORT).show();
			// Init and login are chained: login starts only after init reports onFinished. An
			// error in either step closes the activity without setting a result.
			ZGSDK.getInstance().init(this, new IZGCallback() {

				@Override
				public void onError(ZGErrorCode error, String data) {
					ZGLog.e(TAG, "init--->onError=" + data);
					finish();
				}

				@Override
				public void onFinished(String data) {
					ZGLog.e(TAG, "init--->onFinished=" + data);
					ZGSDK.getInstance().login(ZGSDKActivity.this,
							new IZGCallback() {

								@Override
								public void onError(ZGErrorCode error,
										String data) {
									ZGLog.e(TAG, "login--->onFinished=" + data);
									finish();
								}

								@Override
								public void onFinished(String data) {
									ZGLog.e(TAG, "login--->onFinished");
									doCoZGSDKWork();
								}

							}, null);
				}

			});

		}
	}

	/**
	 * These callbacks call setResult and finish directly rather than through runOnUiThread. Every
	 * pay error, including the H5 codes that doPay treats specially, is returned as RESULT_FAILED.
	 */
	private void doHomePay(ZGPayInfo zgPayInfo, int goodsid) {
		ZGSDK.getInstance().pay(this, new IZGCallback() {

			@Override
			public void onFinished(String data) {
				Intent intent = new Intent();
				intent.putExtra(PAY_DATA, data);
				setResult(RESULT_SUCCESS, intent);
				finish();
			}

			@Override
			public void onError(ZGErrorCode error, String data) {
				Intent intent = new Intent();
				intent.putExtra(PAY_DATA, data);
				Bundle bundle = new Bundle();
				bundle.putSerializable(ZEN_CODE, error);
				intent.putExtras(bundle);
				setResult(RESULT_FAILED, intent);
				finish();
			}
		}, zgPayInfo);
	}

	/**
	 * Sends the caller's app id and key to doAuthentication as request params. The reportData
	 * calls mark the start (13002), failure (13003) and success (13004) of this step, each tagged
	 * with appId.
	 */
	private void doLogin(String userJson, String appId, String appKey, int ver) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("gameId", appId);
		param.put("appKey", appKey);
		if (ver != 0) {
			param.put("CoZgsdkVer", ver);
		}
		ReportConstant.reportData(13, 13002, appId);
		ZGSDK.getInstance().doAuthentication(this, new IZGCallback() {

			@Override
			public void onError(ZGErrorCode error, String data) {
				ReportConstant.reportData(13, 13003, appId);
				Intent intent = new Intent();
				intent.putExtra(LOGIN_DATA, data);
				Bundle bundle = new Bundle();
				bundle.putSerializable(ZEN_CODE, error);
				intent.putExtras(bundle);
				setResult(RESULT_FAILED, intent);
				finish();
			}

			@Override
			public void onFinished(String data) {
				ReportConstant.reportData(13, 13004, appId);
				// The returned data is merged into the SDK's ZGUserInfo before it is serialized,
				// so the caller receives a full user object rather than the raw response.
				String json = changeUserinfo(data);
				Intent intent = new Intent();
				intent.putExtra(LOGIN_DATA, json);
				// The common request params are sent back as Map.toString text under common_param,
				// and only when getUrl returns a non-null map.
				Map<String, Object> param = getUrl();
				if (param != null)
					intent.putExtra(COMMON_PARAM, param.toString());
				setResult(RESULT_SUCCESS, intent);
				finish();
			}

		}, param);
	}

	/**
	 * 用登录返回的data补全ZGUserInfo中的time、token、iconUrl，并转为json字符串
	 */
	private String changeUserinfo(String json) {
		// Only non-empty time, token and iconUrl values under the response's data object overwrite
		// fields. For example, {"data":{"token":"t1","time":""}} updates only the token. If the
		// SDK has no user info, Gson serializes null to the string "null".
		ZGUserInfo userInfo = ZGSDK.getInstance().getUserInfo();
		Gson gson = new Gson();
		JSONObject data = JSONUtils.string2JSON(json);
		data = JSONUtils.getJSONObject(data, "data");
		ZGLog.e("wings", "dataobj=" + data);
		if (userInfo != null && data != null) {
			if (!TextUtils.isEmpty(data.optString("time")))
				userInfo.setTime(data.optString("time"));
			if (!TextUtils.isEmpty(data.optString("token")))
				userInfo.setToken(data.optString("token"));
			if (!TextUtils.isEmpty(data.optString("iconUrl")))
				userInfo.setIconUrl(data.optString("iconUrl"));
		}
		json = gson.toJson(userInfo);
		return json;
	}

	private void doPay(final ZGPayInfo zgPayInfo) {
		ZGSDK.getInstance().pay(this, new IZGCallback() {

			@Override
			public void onError(final ZGErrorCode error, final String data) {
				ZGLog.e("wings", "doPay-->onError=" + error + "|data=" + data);
				if (error == ZGErrorCode.H5_PAY_USE_TIME) {
					// 进入计费点页面不结束当前界面
				} else if (error == ZGErrorCode.H5_PAY_DIALOG_DISMISS) {// 计费点点击dialog外使dialog取消
					// Dismissing the pay dialog answers with RESULT_NO_CALLBACK and no extras.
					// setResult and finish are posted with runOnUiThread, so they run on the UI
					// thread whatever thread the SDK calls back on.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setResult(RESULT_NO_CALLBACK);
							finish();
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent();
							intent.putExtra(PAY_DATA, data);
							Bundle bundle = new Bundle();
							bundle.putSerializable(ZEN_CODE, error);
							intent.putExtras(bundle);
							setResult(RESULT_FAILED, intent);
							ZGLog.e("wings", "回调finish");
							finish();
						}
					});
				}
			}

			@Override
			public void onFinished(final String data) {
				ZGLog.e("wings", "doPay-->onFinished=" + data);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent();
						intent.putExtra(PAY_DATA, data);
						setResult(RESULT_SUCCESS, intent);
						finish();
					}
				});
			}
		}, zgPayInfo);
	}

	/**
	 * Copies the RequestUtils URL params when they are non-empty, and appends third-party pay SDK
	 * and GSM cell location entries. getBodyParam then produces the final map, which the caller
	 * checks for null.
	 */
	private Map<String, Object> getUrl() {
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> urlParam = RequestUtils.getUrlParam();
		if (urlParam != null && !urlParam.isEmpty()) {
			params.putAll(urlParam);
		}
		RequestUtils.append3rdPaySDK(params);
		RequestUtils.appendGSMCellLocationInfo(params);
		return RequestUtils.getBodyParam(params);
	}

	/**
	 * onDestroy调用相关的操作
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZGLog.e(TAG, "onDestroy");
	}

	/**
	 * 当Activity重新被打开时调用相关操作
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come before doCoZGSDKWork, which reads getIntent(); without it, the
		// reused activity would act on its first intent again.
		setIntent(intent);//新内容的intent
		doCoZGSDKWork();
		ZGLog.e(TAG, "onNewIntent" + intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ZGLog.e(TAG, "onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ZGLog.e(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZGLog.e(TAG, "onResume");
	}

	/**
	 * onStop时调用相关操作
	 */
	@Override
	protected void onStop() {
		super.onStop();
		ZGLog.e(TAG, "onStop");
	}
}

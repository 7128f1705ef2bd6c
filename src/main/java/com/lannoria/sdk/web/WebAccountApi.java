/*
 * Builds and sends the SDK's account and payment web requests: login, user-info update, pay-type
 * listing and phone verification codes. Each public request method fills a parameter map,
 * sometimes adds an MD5 sign over a dot-joined key array, wraps the caller's WebCallback in an
 * INetworkListener, and queues the HttpParamBuilder result on NetworkManager. Replies go through
 * buildListener or a method-local listener, which turn a status of 1 into onSuccess (optionally
 * parsing JSON with Gson) and anything else into onFailure. The static guestLogin flag carries the
 * login mode from requestLogin into its success wrapper.
 */
package com.lannoria.sdk.web;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lannoria.common.utils.PermissionUtils;
import com.lannoria.sdk.SdkManager;
import com.lannoria.sdk.account.AccountManager;
import com.lannoria.sdk.account.ZenUserInfo;
import com.lannoria.sdk.pay.PayListResponse;
import com.lannoria.service.RequestUtils;
import com.lannoria.zgsdk.ZGPayInfo;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.annotation.Keep;
import com.melrevo.net.HttpParamBuilder;
import com.melrevo.net.INetworkListener;
import com.melrevo.net.MethodType;
import com.melrevo.net.NetworkManager;
import com.melrevo.utils.AndroidUtils;
import com.melrevo.utils.BaseUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class WebAccountApi {

	/**
	 * Set by every requestLogin call and read later in its success wrapper; being static, a second
	 * login started before the first replies overwrites it for both.
	 */
	private static boolean guestLogin = false;
	private final static String EMPTY_KEY = "";

	/**
	 * Non-login listener: a status other than 1 always goes to onFailure.
	 */
	private <T> INetworkListener createListener(final WebCallback callback, final Class<T> cls) {
		return createCallbackListener(callback, cls, false);
	}

	/**
	 * Appends each element followed by the separator, then lastStr; e.g. {"a","b"} with '.' and
	 * "x" gives "a.b.x".
	 */
	private String joinWithSeparator(String[] obj, char separator , String lastStr) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < obj.length; i++) {
			sb.append(obj[i]).append(separator);
		}
		return sb.append(lastStr).toString();
	}

	/**
	 * Passes true for noToast, which in buildListener turns on the failure toast; subclasses can
	 * override this to change how listeners are made.
	 */
	protected <T> INetworkListener createCallbackListener(final WebCallback callback, final Class<T> cls,
														  boolean isLogin) {
		return buildListener(callback, cls, isLogin, true);
	}

	private <T> INetworkListener buildListener(final WebCallback callback, final Class<T> cls,
											   final boolean isLogin, final boolean noToast) {
		INetworkListener listener = new INetworkListener() {

			@Override
			public void onFinished(JSONObject response) {
				// A null response is dropped, so the callback is never called for it.
				if (response == null) {
					return;
				}

				if (callback != null) {
					// isLogin forces the success path whatever the status; otherwise only a status
					// of 1 succeeds.
					if (response.optInt("") == 1 || isLogin) {
						if (cls == null) {
							callback.onSuccess(null, response);
						} else {
							// Gson maps the whole response JSON onto cls; a parse exception is
							// reported through onFailure with its message instead.
							try {
								Gson gson = new Gson();
								T result = gson.fromJson(response.toString(), cls);
								callback.onSuccess(result, response);
							} catch (Exception e) {
								e.printStackTrace();
								callback.onFailure(e.getMessage());
							}
						}

					} else {
						// When noToast is true, the response's data and msg strings are joined and
						// toasted before the full response text goes to onFailure.
						if (noToast) {
							showToast(response.optString("data") +
									response.optString("msg"));
						}
						callback.onFailure(response.toString());
					}
				}
			}

			@Override
			public void onError(String err) {
				if (callback != null) {
					callback.onFailure(err);
				}
			}
		};
		return listener;
	}

	/**
	 * Toast must be shown on the main thread; empty text or a null SDK context shows nothing.
	 */
	private void showToast(final String msg) {
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(msg)
						&& SdkManager.getInstance().getContext() != null) {
					Toast.makeText(SdkManager.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 更新用户信息
	 *
	 * @param actType
	 *            需要更改的用户信息类型
	 * @param param
	 *            新的值
	 * @param callback
	 */
	public void requestUpdateUserInfo(Context mContext, String actType, String param,
			CharSequence passwordOld, final WebCallback callback) {
		String userId = AccountManager.getInstance()
				.getUserInfo().getUserId();
		// The sign is MD5 of userId, actType and param joined with dots, with EMPTY_KEY appended.
		String[] keys = { userId, actType, param };
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("act", actType);
		map.put("val", param);
		map.put("sign",
				BaseUtils.md5Str(joinWithSeparator(keys, '.',
						EMPTY_KEY)));

		// passwordOld comes from getRecentAccount when no permission check is needed or a login
		// was requested, otherwise from getRecentAccountFromInternal; element [1] is hashed with
		// MD5 twice, and the field is left out when the array is null or shorter than two.
		if (!PermissionUtils.needCheckPermissions(ZGSDK.getInstance().getContext())) {
			if (AccountManager.getInstance().getRecentAccount() != null && AccountManager.getInstance().getRecentAccount().length > 1) {
				map.put("passwordOld", BaseUtils
						.md5Str(BaseUtils.md5Str(AccountManager.getInstance().getRecentAccount()[1]) + ""));
			}
		} else if (!PermissionUtils.hasPermissions(ZGSDK.getInstance().getContext(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			if (AccountManager.getInstance().getRecentAccountFromInternal() != null && AccountManager.getInstance().getRecentAccountFromInternal().length > 1) {
				map.put("passwordOld",
						BaseUtils.md5Str(BaseUtils.md5Str(AccountManager.getInstance().getRecentAccountFromInternal()[1]) + ""));
			}
		} else if (!SdkManager.getInstance().getLoginRequested()) {
			if (AccountManager.getInstance().getRecentAccountFromInternal() != null && AccountManager.getInstance().getRecentAccountFromInternal().length > 1) {
				map.put("passwordOld",
						BaseUtils.md5Str(BaseUtils.md5Str(AccountManager.getInstance().getRecentAccountFromInternal()[1]) + ""));
			}
		} else {
			if (AccountManager.getInstance().getRecentAccount() != null && AccountManager.getInstance().getRecentAccount().length > 1) {
				map.put("passwordOld",
						BaseUtils.md5Str(BaseUtils.md5Str(AccountManager.getInstance().getRecentAccount()[1]) + ""));
			}
		}

		// Signed with the current user's sign key; no result class is given, so onSuccess receives
		// null data.
		ZenRequestId requestId = ZenRequestId.UPDATE_USER_INFO;
		HttpParamBuilder builder = new HttpParamBuilder();
		builder.setUri(requestId.getUrl()).setMethodType(MethodType.POST)
				.setHttpType(isOnlyHttp(requestId)).setEncrypt(requestId.encrypt())
				.setHeaders(RequestUtils.getHeadersParam())
				.setUrlParams(RequestUtils.getUrlParam())
				.setBodyParams(RequestUtils.getBodyParam(map))
				.setPrivateKey(ZGSDK.getInstance().getUserInfo().getSignKey())
				.setListener(createListener(callback, null));

		NetworkManager.getInstance()
				.addJsonReq(builder.getHttpParam());
	}

	/**
	 * 用户名密码登录或游客登录
	 * @param isGuest
	 * @param userName
	 * @param passwd
	 * @param callback
	 */
	public void requestLogin(Context ctx, boolean isGuest, String userName,
                                            String passwd, CharSequence sqStr, final WebCallback callback) {
		// Expiry is now in seconds plus 500, e.g. 1000000000 becomes "1000000500".
		String expireTime = String.valueOf(System.currentTimeMillis() / 1000L + 500L);

		String[] keys = null;
		WebAccountApi.guestLogin = isGuest;
		if (!isGuest) {
			// Account login keys: user name, double-MD5 password, "2", EMPTY_KEY as platId, then
			// expiry.
			keys = new String[] { userName, BaseUtils.md5Str(BaseUtils.md5Str(passwd) + ""), "2" ,EMPTY_KEY,expireTime};
		} else {
			// Guest keys: blank name and password, "1", and a platId of the IMEI with the current
			// millisecond time appended, so it differs on each call.
			keys = new String[] { EMPTY_KEY, EMPTY_KEY, "1" ,
					AndroidUtils.getImei(ctx) + System.currentTimeMillis() , expireTime};
		}

		Map<String, Object> map =  new HashMap<>();
		// Map entries read keys by position, so the array order above must match these five
		// fields.
		map.put("username", keys[0]);
		map.put("", keys[1]);
		map.put("guest", keys[2]);
		map.put("platId", keys[3]);
		map.put("expireTime", keys[4]);
		// The sign is a double MD5 of the dot-joined keys, so reordering keys changes it.
		map.put("sign", BaseUtils.md5Str(BaseUtils
				.md5Str(joinWithSeparator(keys, '.', EMPTY_KEY))));
		// fromGameCenter is cast to boolean when present; a non-Boolean value throws
		// ClassCastException.
		map.put("isFromGameCenter" , SdkManager.getInstance().getExtInfo().get("fromGameCenter") != null ? (boolean) SdkManager.getInstance().getExtInfo().get("fromGameCenter") : false);

		// Adds isGuest to the response before forwarding; a JSONException from putOpt is ignored
		// so success still reaches the caller.
		WebCallback call = new WebCallback() {
			@Override
			public <T> void onSuccess(T data, JSONObject response) {
				try {
					response.putOpt("isGuest", WebAccountApi.guestLogin);
				} catch (JSONException e) {
				}

				if (callback != null){
					callback.onSuccess(data, response);
				}
			}
			@Override
			public void onFailure(String msg) {
				if (callback != null){
					callback.onFailure(msg);
				}
			}
		};

		// No private key is set here; the body gets location params and the reply is parsed as
		// ZenUserInfo.
		ZenRequestId requestId = ZenRequestId.LOGIN;
		HttpParamBuilder builder = new HttpParamBuilder();
		builder.setUri(requestId.getUrl()).setMethodType(MethodType.POST)
				.setHttpType(isOnlyHttp(requestId)).setEncrypt(requestId.encrypt())
				.setHeaders(RequestUtils.getHeadersParam())
				.setUrlParams(RequestUtils.getUrlParam())
				.setBodyParams(addCommonParams(map))
				.setListener(createListener(call, ZenUserInfo.class));
		NetworkManager.getInstance().addJsonReq(
				builder.getHttpParam());

	}

	/**
	 * 查询所有支付列表
	 */
	public void requestPayTypes(ZGPayInfo payInfo, final WebCallback callback,  Context mContext, CharSequence sqStr) {
		Map<String, Object> map = buildPayParams(null, payInfo);
		// The listener is built without a class, so this wrapper parses PayListResponse itself;
		// callback must be non-null, as neither branch checks it.
		INetworkListener listener = createListener(new WebCallback(){
			
			@Override
			public <T> void onSuccess(T data, JSONObject response) {
				Gson gson = new Gson();
				PayListResponse res = gson.fromJson(response.toString(), PayListResponse.class);
			callback.onSuccess(res, response);
			}

			@Override
			public void onFailure(String msg) {
				callback.onFailure(msg);
			}
		}, null);

		ZenRequestId requestId = ZenRequestId.GET_ALL_PAY_TYPE;
		HttpParamBuilder builder = new HttpParamBuilder();
		builder.setUri(requestId.getUrl()).setMethodType(MethodType.POST)
				.setHttpType(isOnlyHttp(requestId)).setEncrypt(requestId.encrypt())
				.setHeaders(RequestUtils.getHeadersParam())
				.setUrlParams(RequestUtils.getUrlParam())
				.setBodyParams(map)
				.setPrivateKey(ZGSDK.getInstance().getUserInfo().getSignKey())
				.setListener(listener);
		NetworkManager.getInstance().addJsonReq(
				builder.getHttpParam());
	}

	/**
	 * Adds cell location, then item fields; the return value of getBodyParam is dropped, so only
	 * changes it makes to map in place are kept.
	 */
	private Map<String, Object> buildPayParams(Map<String, Object> map, ZGPayInfo payInfo) {
		if (map == null){
			map = new HashMap<>();
		}
		addLocationParams(map);

//		商品属性
		putPayInfo(map, payInfo);

		RequestUtils.getBodyParam(map);

		return map;
	}

	private Map<String, Object> addCommonParams(Map<String, Object> map) {
		if (map == null){
			map = new HashMap<>();
		}
		addLocationParams(map);
		RequestUtils.getBodyParam(map);
		return map;
	}

	/**
	 * Extra entries are added last, so an extra key named itemName, itemDesc or money replaces the
	 * value set above.
	 */
	private Map<String, Object> putPayInfo(Map<String, Object> map, ZGPayInfo payInfo) {
		map.put("itemName", payInfo.getGoodsname());
		map.put("itemDesc", payInfo.getGoodsdesc());
		map.put("money", payInfo.getPrice());
		map.putAll(payInfo.getExtra());
		return map;
	}

	/**
	 * @param iphone 手机号码
	 * @param type 操作类型
	 */
	public void requestVerCode(String iphone, String type, final WebCallback callback){
		Map<String, Object> map = new HashMap<>();
		map.put("mobile", iphone);
		map.put("action" , type);
		INetworkListener listener = new INetworkListener() {
			@Override
			public void onFinished(JSONObject response) {
				// A status other than 1 goes to onError, which toasts and fails; on success the
				// response is passed as both data and raw JSON, then its msg is toasted.
				try{
					if (response.optInt("") != 1) {
						onError(response.optString("msg"));
					} else if (callback != null) {
						callback.onSuccess(response, response);
						showToast(response.optString("msg"));
					}
				} catch (Exception e){
					// Any thrown exception, including the one from a null response, takes the same
					// onError path.
					onError(e.getMessage());
				}
			}

			@Override
			public void onError(String err) {
				showToast(err);
				if (callback != null) {
					callback.onFailure(err);
				}
			}
		};
		// Sent through sendPost, so encryption is 0 and no private key is set.
		sendPost(ZenRequestId.GET_VER_CODE.getUrl(), true, map, listener);
	}
	
	/**
	 * Same flow as requestVerCode with code and password added, but success shows no toast.
	 */
	public void requestPostVerCode(String iphone, String action, String code, String password, final WebCallback callback){
		Map<String, Object> map = new HashMap<>();
		map.put("mobile", iphone);
		map.put("action" , action);
		map.put("code" , code);
		map.put("" , password);
		INetworkListener listener = new INetworkListener() {
			@Override
			public void onFinished(JSONObject response) {
				try{
					if (response.optInt("") != 1) {
						onError(response.optString("msg"));
					} else if (callback != null) {
						callback.onSuccess(response, response);
					}
				} catch (Exception e){
					onError(e.getMessage());
				}
			}

			@Override
			public void onError(String err) {
				showToast(err);
				if (callback != null) {
					callback.onFailure(err);
				}
			}
		};
		sendPost(ZenRequestId.POST_VER_CODE.getUrl(), true, map, listener);
	}

	/**
	 * 发送一个post请求
	 * @param uri
	 * @param isHttp
	 * @param map
	 * @param listener
	 */
	public void sendPost(String uri, boolean isHttp, Map<String, Object> map, INetworkListener listener){
		HttpParamBuilder builder = new HttpParamBuilder();
		// Unlike the enum-driven requests, encrypt is fixed at 0 and URL params come from
		// getUrlParam(0).
		builder.setUri(uri).setMethodType(MethodType.POST)
				.setHttpType(isHttp).setEncrypt(0)
				.setHeaders(RequestUtils.getHeadersParam())
				.setUrlParams(RequestUtils.getUrlParam(0))
				.setBodyParams(RequestUtils.getBodyParam(map))
				.setListener(listener);
		NetworkManager.getInstance().addJsonReq(
				builder.getHttpParam());
	}

	/**
	 * Copies cell location entries into map, overwriting same-named keys; nothing is added when
	 * the info is null.
	 */
	public void addLocationParams(Map<String, Object> map) {
		Map<String, Object> gsmCellLocationInfo = AndroidUtils.getGSMCellLocationInfo(SdkManager.getInstance().getContext());
		if (gsmCellLocationInfo != null) {
			map.putAll(gsmCellLocationInfo);
		}
	}

	/**
	 * Overridable hook; the default just reads the enum's flag.
	 */
	protected boolean isOnlyHttp(ZenRequestId requestId) {
		return requestId.onlyHttp();
	}

}

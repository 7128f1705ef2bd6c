/*
 * Hosts an H5 game in a Tencent X5 WebView. onCreate reads the intent extras (URL, back-key mode,
 * intermodal flag, orientation, game id and version, user data), stores several of them in static
 * SDK state, configures the WebView and loads the page. For intermodal games, the page is loaded
 * with a base64 "zgData" query parameter built from common parameters. The WebViewClient sends
 * weixin and alipay schemes to the installed wallet apps and re-appends zgData to same-host
 * navigations. The page starts payments through the "dismiss" JavaScript object. The back key
 * leads to an exit dialog, and onDestroy ends the whole process.
 */
package com.lannoria.gamelib.function.h5game;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.lannoria.gamelib.GameSDKJava;
import com.lannoria.gamelib.R;
import com.lannoria.gamelib.basic.DevDefine;
import com.lannoria.gamelib.basic.model.UserInfo;
import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.zgsdk.ZGPayInfo;
import com.melrevo.log.ZGLog;
import com.melrevo.security.Base64Utils;
import com.melrevo.utils.AndroidUtils;
import com.melrevo.utils.JSONUtils;
import com.melrevo.widget.ZGToast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ZenH5GameActivity extends Activity {

	/**
	 * h5_type的取值
	 */
	private static final int H5_GAME = 0x01;
	private static final int H5_WEB = 0x02;
	private WebView webView;
	private String h5_url;

	/**
	 * 为1时返回键直接弹出退出框，否则先在网页内后退
	 */
	private int h5type;
	/**
	 * Splash overlay that is hidden three seconds after onCreate, whether or not the page has
	 * finished loading.
	 */
	private ImageView loadingView;

	/**
	 * Also the fallback game id placed into payment extras when the page sends none; zero when the
	 * extra is absent.
	 */
	int gameId = 0;
	/**
	 * 是否是联运H5游戏(1是联运，0是独立)
	 */
	private int isIntermodalGame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zenh5game);
		webView = (WebView) findViewById(R.id.fl_h5web);
		loadingView = (ImageView) findViewById(R.id.iv_loading);

		final Handler handler = new Handler();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				loadingView.setVisibility(View.INVISIBLE);
			}
		};

		handler.postDelayed(runnable, 3000);

		Intent intent = getIntent();
		h5_url = intent.getStringExtra("h5_game_url"); // h5游戏url
		// With the default of 1, every back press goes straight to the exit dialog.
		h5type = intent.getIntExtra("h5_type", 1); // 默认是1
		// Defaults to 1, so the page is treated as intermodal unless the extra says otherwise.
		isIntermodalGame = intent.getIntExtra("intermodal_game", 1);
		String orientation = intent.getStringExtra("game_orientation");
		if (orientation == null) {

		} else if (orientation.equalsIgnoreCase("portrait")) { // 竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation.equalsIgnoreCase("landscape")) { // 横屏
			loadingView.setBackgroundResource(R.drawable.cydt_bg_welcome);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// 初始化参数
		if (intent != null) {
			gameId = intent.getIntExtra("game_id", 0);
			// Zero means the extra was absent, and in that case the static game id already set
			// elsewhere is kept.
			if (gameId != 0) {
				GameSDKJava.setGameId(gameId);
			}

			int gameVersion = intent.getIntExtra("game_version", 0);
			if (gameVersion != 0) {
				GameSDKJava.sGameBaseInfo.setGameVersion(gameVersion);
			}

			Bundle bundle = intent.getBundleExtra("user_info_bundle");
			if (bundle != null) {
				// The bundle's class loader is set so the parcelable user info class can be
				// resolved when it is read back.
				bundle.setClassLoader(getClass().getClassLoader());
				ZGSDKForLannoRia.setUserInfo(bundle.getParcelable("user_info"));
			}
			DevDefine.sUserJson = intent.getStringExtra("user_json");
			// The parsed user is kept in static state, and the intermodal branch below reads its
			// userId, key and time.
			DevDefine.sUserInfo = new Gson().fromJson(DevDefine.sUserJson, UserInfo.class);
		}

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		// Zoom support is off, and the built-in controls are enabled but never drawn.
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		String webAgent = settings.getUserAgentString();
		// Pages receive the default user agent with "/zgsdk" appended to its end.
		webAgent += "/zgsdk";
		settings.setUserAgent(webAgent);

		settings.setDefaultTextEncodingName("UTF-8");

		/**
		 * 拦截微信、支付宝跳转以及联运页面的跳转
		 */
		webView.setWebViewClient(new WebViewClient() {

			
			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ZGLog.e("wings", "shouldOverrideUrlLoading=1=" + url);
				// WeChat links open through ACTION_VIEW only when its package is installed, and
				// otherwise a toast is shown; both paths return true so the WebView never tries to
				// load the custom scheme.
				if (url.startsWith("weixin")) {
					boolean apkInstalled = AndroidUtils.isApkInstalled(ZenH5GameActivity.this,
							"com.tencent.mm");
					if (apkInstalled) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
						startActivity(intent);
						return true;
					} else {
						Toast.makeText(ZenH5GameActivity.this,
								getString(R.string.cysdk_lannoria_please_install_weixin),
								Toast.LENGTH_SHORT).show();
						return true;
					}
				} else if (url.startsWith("alipay") || url.startsWith("alipays")) {
					boolean apkInstalled = AndroidUtils.isApkInstalled(ZenH5GameActivity.this,
							"com.eg.android.AlipayGphone");
					if (apkInstalled) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
						startActivity(intent);
						return true;
					} else {
						Toast.makeText(ZenH5GameActivity.this, getString(R.string.cysdk_lannoria_please_install_ali),
								Toast.LENGTH_SHORT).show();
						return true;
					}
				} else if (url.startsWith("http") || url.startsWith("https")) {
					if (url.contains("pay")) {
						return super.shouldOverrideUrlLoading(view, url);
					} else {
						if (isIntermodalGame != 1) {
							//表示独立H5游戏
							return super.shouldOverrideUrlLoading(view, url);
						}
					}
					String host = Uri.parse(url).getHost();
					// A URL with no host, or a host different from the game page's host, takes the
					// default loading path; the zgData added to h5_url does not change its host.
					if (host == null || !host.equalsIgnoreCase(Uri.parse(h5_url).getHost())) {
						return super.shouldOverrideUrlLoading(view, url);
					}
					/*
					 * 联运H5游戏需要在平台H5域名后拼接参数传递回h5游戏
					 */
					if (!url.contains("zgData=")) {
						// commonParams was filled in onCreate's intermodal branch before the first
						// load, and this code is only reached for intermodal games.
						String base64 = Base64Utils.encode(commonParams);
						boolean contains = url.contains("?");
						// Without a "?", appendQueryParameter adds and encodes the parameter. With
						// a "?", the encoded value is joined with "&", e.g. "…/a?x=1" becomes
						// "…/a?x=1&zgData=<encoded>".
						if (!contains) {
							Uri.Builder builder = Uri.parse(url).buildUpon();
							builder.appendQueryParameter("zgData", base64);
							String uri = builder.toString();
							ZGLog.e("wings", "shouldOverrideUrlLoading===" + uri);
							view.loadUrl(uri);
						} else {
						
							String urlParams = url + "&zgData=" + Uri.encode(base64);
							ZGLog.e("wings", "shouldOverrideUrlLoading===" + urlParams);
							view.loadUrl(urlParams);
						}
					}else {
						// A URL that already carries zgData is loaded as it is. After any explicit
						// loadUrl here, returning true stops the WebView from also performing its
						// own navigation.
						view.loadUrl(url);
					}
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

		});
		webView.setWebChromeClient(new WebChromeClient());
		DismissJavaScriptInterface dismissJavaScriptInterface = new DismissJavaScriptInterface(webView);
		// Page script reaches the interface as the global "dismiss", e.g.
		// dismiss.onAndroidAction(id, jsonString).
		webView.addJavascriptInterface(dismissJavaScriptInterface, "dismiss");
		if (isIntermodalGame != 1) {
			//独立H5游戏
			webView.loadUrl(h5_url);
		} else {
			/*
			 * 联运h5需要将公参在这里base64编码一次
			 */
			Map<String, Object> extraMap = new HashMap<>();
			// The installed-app flags are passed as the strings "true" or "false".
			extraMap.put("hasWx", String.valueOf(AndroidUtils.isApkInstalled(this, "com.tencent.mm")));
			extraMap.put("hasAli", String.valueOf(AndroidUtils.isApkInstalled(this, "com.eg.android.AlipayGphone")));
			extraMap.put("userId", DevDefine.sUserInfo.getUserId());
			extraMap.put("key", DevDefine.sUserInfo.getKey());
			extraMap.put("time", DevDefine.sUserInfo.getTime());
			// Kept in the field so shouldOverrideUrlLoading can re-append the same data on later
			// navigations.
			commonParams = ZGSDKForLannoRia.getCommonUrlParams(ZenH5GameActivity.this, "", extraMap);
			String base64 = Base64Utils.encode(commonParams);
			Uri.Builder builder = Uri.parse(h5_url).buildUpon();
			builder.appendQueryParameter("zgData", base64);
			String uri = builder.toString();
			h5_url = uri;

			webView.loadUrl(h5_url);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
		// Ending the process means static state set in onCreate, such as the game id and user
		// info, is gone on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * h5的dialog
	 */
	private ZenH5Dialog mDialog;
	private void showExitDialog() {
		// The dialog is built once and reused, while its listeners are replaced on every call.
		if (mDialog == null) {
			mDialog = new ZenH5Dialog(this);
			mDialog.setCancelable(true);
		}
		mDialog.setOnSureClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Finishing the activity leads to onDestroy, which ends the process.
				finish();
			}
		});
		
		mDialog.setOnCancleClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		mDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ZGLog.e("wings", "cangoback=" + webView.canGoBack());
			// When h5type is not 1, the page history is walked back first, and the exit dialog
			// appears only when there is no history left.
			if (h5type != 1) {
				if (!webView.canGoBack()) {
					showExitDialog();
				} else {
					webView.goBack();
				}
			}else {
				
				showExitDialog();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class DismissJavaScriptInterface {

		WebView mWebView;

		public DismissJavaScriptInterface(WebView mWebView) {
			this.mWebView = mWebView;

		}

		/**
		 * This constructor leaves mWebView null; onAndroidAction does not read it.
		 */
		public DismissJavaScriptInterface() {

		}

		/**
		 * 解析H5传来的支付参数并拉起支付
		 */
		@JavascriptInterface
		public void onAndroidAction(int actionId, String data) {
			// actionId is never read. If data does not parse as JSON, the stack trace is printed,
			// json stays null and the error toast is shown.
			ZGLog.e("wings", "onAndroidAction==" + data);
			JSONObject json = null;
			try {
				json = JSONUtils.string2JSON(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (json != null) {
				ZGPayInfo payInfo = new ZGPayInfo();
				// Keys match case-insensitively. The five main keys only fill payInfo fields, and
				// every other key is copied into the extras under its own name. goodsid,
				// goodscount and gameId also get mapped entries: {"goodscount":"2"} sets count 2
				// and adds itemNum="2" and goodscount="2".
				for (Iterator<String> it = json.keys(); it.hasNext();) {
					String key = it.next();
					if (key.equalsIgnoreCase("orderId")) {
						payInfo.setOrderId(json.optString(key));
					} else if (key.equalsIgnoreCase("price")) {
						payInfo.setPrice(json.optString(key));
					} else if (key.equalsIgnoreCase("goodsname")) {
						payInfo.setGoodsname(json.optString(key));
					} else if (key.equalsIgnoreCase("goodsdesc")) {
						payInfo.setGoodsdesc(json.optString(key));
					} else if (key.equalsIgnoreCase("paySign")) {
						payInfo.setPaySign(json.optString(key));
					} else {
						if (key.equalsIgnoreCase("goodsid")) {
							payInfo.addExtraKV("itemId", json.optString(key));
						} else if (key.equalsIgnoreCase("goodscount")) {
							payInfo.setCount(json.optInt(key));
							payInfo.addExtraKV("itemNum", json.optString(key));
						} else if (key.equalsIgnoreCase("gameId")) {
							// The raw JSON value goes in under both names. When the key is spelled
							// exactly gameId, the copy on the next line replaces that entry with
							// its string form.
							payInfo.addExtraKV("gameId", json.opt(key));
							payInfo.addExtraKV("chargeGameId", json.opt(key));
						}

						payInfo.addExtraKV(key, json.optString(key));
					}
				}

				// Pages that send no gameId are charged against the game id from the intent.
				if (!payInfo.getExtra().containsKey("gameId")) {
					payInfo.addExtraKV("gameId", gameId);
				}

				if (!payInfo.getExtra().containsKey("chargeGameId")) {
					payInfo.addExtraKV("chargeGameId", gameId);
				}
				Intent intent = new Intent();
				String packageName = ZenH5GameActivity.this.getPackageName();
				ComponentName componentName = new ComponentName(packageName,
						"com.lannoria.zgsdk.ZGSDKActivity");
				// The payment screen is addressed by an explicit class name inside this app's own
				// package, and the pay data travels in the extras.
				intent.setComponent(componentName);
				intent.putExtra("work_type", "pay");
				intent.putExtra("ZG_payinfo", payInfo);
				startActivity(intent);
			} else {
				ZGToast.showToast(ZenH5GameActivity.this,
						getString(R.string.cysdk_lannoria_pay_parmas_error));
			}

		}
	}

	/**
	 * Null until onCreate takes the intermodal branch.
	 */
	String commonParams;
}

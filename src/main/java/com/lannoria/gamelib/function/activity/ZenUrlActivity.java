/*
 * Shows a single web page in a Tencent X5 WebView. The page address comes from the "activityUrl"
 * intent extra, and the screen can optionally be locked to portrait or landscape. When a page
 * finishes loading, its URL fragment route decides, through the handler, whether the top button
 * shows a close icon, shows a back icon or is hidden. The button and the hardware back key share
 * the same rule: step back in web history, or finish when there is no history left. Every
 * non-empty link navigation is handed to the system as an ACTION_VIEW intent instead of loading
 * inside the view.
 */
package com.lannoria.gamelib.function.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.lannoria.gamelib.R;
import com.melrevo.log.ZGLog;

public class ZenUrlActivity extends Activity {

	private WebView webView;

	private String activityUrl;

	/**
	 * Message codes posted from onPageFinished; each selects one visibility and icon state for
	 * iv_back in handleMessage.
	 */
	private static final int MSG_BACK = 0x01;
	private static final int MSG_CLOSE = 0x02;
	private static final int MSG_NO_SHOW = 0x03;

	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zenurl);
		webView = (WebView) findViewById(R.id.fl_activity_url);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same decision as the back key in onKeyDown, so the on-screen button and the
				// hardware key behave alike.
				if (!webView.canGoBack()) {
					finish();
				} else {
					webView.goBack();
				}
			}
		});

		Intent intent = getIntent();
		activityUrl = intent.getStringExtra("activityUrl");
		String orientation = intent.getStringExtra("game_orientation");
		// A missing extra, or any value other than the two handled below, leaves the orientation
		// unchanged.
		if (orientation == null) {

		} else if (orientation.equalsIgnoreCase("portrait")) { // 竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation.equalsIgnoreCase("landscape")) { // 横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		// Loading starts only after both clients are installed, so even the first page goes
		// through MyWebViewClient's routing and link handling.
		webView.loadUrl(activityUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!webView.canGoBack()) {
				finish();
			} else {
				webView.goBack();
			}
			// Returning true consumes the key, so the default back handling does not also finish
			// the activity after goBack.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * 根据当前页面切换返回/关闭按钮的显示
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is created while the activity is constructed, on the main thread, so
			// these view changes run on that thread's looper.
			switch (msg.what) {
			case MSG_BACK:
				iv_back.setVisibility(View.VISIBLE);
				iv_back.setImageResource(R.drawable.cy_zenweb_back);
				break;
			case MSG_CLOSE:
				iv_back.setVisibility(View.VISIBLE);
				iv_back.setImageResource(R.drawable.cy_zenweb_close);
				break;
			case MSG_NO_SHOW:
				iv_back.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}
	};

	class MyWebViewClient extends WebViewClient {

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			ZGLog.e("wings", "onPageFinished=" + url);
			// The checks run in order and the first match wins, e.g. a URL ending in
			// "#/gameDetail?id=3" posts MSG_BACK and the back icon appears; a URL matching none
			// leaves the button as it was.
			if (url.contains("#/home")) {
				handler.sendEmptyMessage(MSG_CLOSE);

			} else if (url.contains("#/gameDetail")) {
				handler.sendEmptyMessage(MSG_BACK);

			} else if (url.contains("#/comments")) {
				handler.sendEmptyMessage(MSG_NO_SHOW);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			ZGLog.e("wings", "shouldOverrideUrlLoading=" + url);
			// Any non-empty URL, http links included, is sent to another app, and returning true
			// stops the WebView from loading it; only an empty URL falls through to normal
			// loading.
			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// With no app able to open the URL, it is only logged, and the true returned
					// below keeps the view on the current page.
					ZGLog.e("wings", "no activity for url=" + url);
				}
				return true;
			} else {
				return false;
			}
		}

	}
}

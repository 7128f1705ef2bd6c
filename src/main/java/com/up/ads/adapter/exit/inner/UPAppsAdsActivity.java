/*
 * Shows a web page of more apps in portrait, under a title bar with a close button that finishes
 * the activity. The page URL comes from SettingsManager, with the tracking config map and the
 * config version added as query parameters. A WebViewClient keeps ordinary links inside the same
 * WebView and shows a progress dialog while each page loads. It sends market: links to an
 * installed app that handles them, or else to the Play Store website. Any error during setup is
 * logged and reported, and the activity closes.
 */
package com.up.ads.adapter.exit.inner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.tool.http.UrlQuery;

import java.util.HashMap;
import java.util.Map;

public class UPAppsAdsActivity extends Activity {
    ImageView closeButton;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Portrait is requested only when the current request differs, so an activity already
            // in portrait is not asked again.
            int orientation = getRequestedOrientation();
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            setContentView(Helper.getResId(this, "layout", "ad_activity_apps_ads"));

            final ProgressDialog progressDialog = new ProgressDialog(this);
            WebView webview = (WebView) findViewById(Helper.getResId(this, "id", "ad_apps_ads_webview"));
            closeButton = (ImageView) findViewById(Helper.getResId(this, "id", "ad_apps_ads_close"));
            titleView = (TextView) findViewById(Helper.getResId(this, "id", "ad_apps_ads_title"));
            String title = getResources().getString(Helper.getResId(this, "string", "ad_apps_title"));
            // The string resource is only a default; a non-empty title from settings replaces it.
            if (!TextUtils.isEmpty(SettingsManager.getInstance().getTitle()))
                title = SettingsManager.getInstance().getTitle();
            titleView.setText(title);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UPAppsAdsActivity.this.finish();
                }
            });

            webview.getSettings().setJavaScriptEnabled(true);
            // Scripts on the page reach this bridge object under the name activity.
            webview.addJavascriptInterface(new ActivityBridge(), "activity");
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressDialog.dismiss();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The one dialog is shown on every page start, including links loaded below,
                    // and stays up until the next onPageFinished dismisses it.
                    progressDialog.show();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true after loadUrl tells the WebView the navigation was handled
                    // here.
                    if (!url.startsWith("market:")) {
                        view.loadUrl(url);
                        return true;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // resolveActivity returns null when no installed app can handle the market
                    // intent.
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        url = "https://play.google.com/store/apps/" + url.substring(9);
                        view.loadUrl(url);
                    } else {
                        startActivity(intent);
                    }
                    return true;
                }
            });

            Map<String, String> extras = new HashMap<>();
            // The config map is copied so that adding the version key leaves the shared CONFIG_MAP
            // unchanged.
            extras.putAll(TrackingHelper.CONFIG_MAP);
            extras.put("__config_ver", SettingsManager.getInstance().getConfigVersion());

            webview.loadUrl(new UrlQuery().addParams(extras).appendToUrl(SettingsManager.getInstance().getUrl()));
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("UPAppsAdsActivity onCreate: " + e.getMessage());
            finish();
        }
    }

    private final class ActivityBridge {

    }
}

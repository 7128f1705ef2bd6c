/*
 * Overlays one web page on a given `FrameLayout` at a position and size read from a JSON payload.
 * `show` first removes any earlier overlay, then builds a `RelativeLayout` holding a centred
 * progress bar under a full-size `ZGWebView`. The progress bar is removed when the page finishes
 * or fails. The overlay is kept in one static field, so at most one is tracked at a time.
 */
package com.lannoria.common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class ZGFitWebView {
    /**
     * The overlay currently added, or null. Shared by `show` and `remove`.
     */
    private static RelativeLayout mWebViewLayout;

    private static FrameLayout.LayoutParams buildLayoutParams(int width, int height, int x, int y) {
        FrameLayout.LayoutParams rlparam = new FrameLayout.LayoutParams(width, height);
        // Positions the overlay in pixels from the top-left corner. For example, x=10, y=20,
        // width=300, height=200 puts a 300×200 box 10 px from the left and 20 px from the top.
        rlparam.gravity = Gravity.TOP | Gravity.LEFT;
        rlparam.leftMargin = x;
        rlparam.topMargin = y;
        return rlparam;
    }

    public static void remove(FrameLayout mFlBackground) {
        if (null != mWebViewLayout) {
            mFlBackground.removeView(mWebViewLayout);
            mWebViewLayout = null;
        }
    }

    public static void show(Context context, final FrameLayout mFlBackground, JSONObject payload) {
        // Replaces any overlay already tracked, so repeated calls do not stack web views.
        remove(mFlBackground);

        // `optInt` gives 0 for missing keys, so an absent width or height gives a zero-size
        // overlay at that edge.
        int x = payload.optInt("x");
        int y = payload.optInt("y");
        int height = payload.optInt("height");
        int width = payload.optInt("width");
        final String url = payload.optString("url");

        final ProgressBar progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams pparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        ZGWebView webView = new ZGWebView(context, url, new ZGWebView.Callback() {
            public void onDismiss() {

            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The progress bar is removed from whatever overlay is current when the callback
                // arrives.
                if (null != mWebViewLayout && null != progressBar) {
                    mWebViewLayout.removeView(progressBar);
                }
                view.requestFocus();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (null != mWebViewLayout && null != progressBar) {
                    mWebViewLayout.removeView(progressBar);
                }
                view.requestFocus();
            }

        });
        mWebViewLayout = new RelativeLayout(context);
        mWebViewLayout.addView(progressBar, pparam);
        mWebViewLayout.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView.setFocusable(false);

        // The margins and the size come from the payload through `buildLayoutParams`.
        mFlBackground.addView(mWebViewLayout, buildLayoutParams(width, height, x, y));
        mFlBackground.invalidate();

    }

}

/*
 * Shows a web page in a full-size, transparent web view with JavaScript enabled, and hands any
 * navigation whose url does not start with "http" to other apps. Such requests go through
 * shouldInterceptRequest. Urls containing "qq", "weixin" or "alipay" first get the user, game and
 * channel details copied to the clipboard, then are opened with an ACTION_VIEW intent, after which
 * the Callback is told to dismiss. Other urls show a failure toast and reload the start url. Pages
 * call back through a JavaScript object named "dismiss", which can close the view or pass protocol
 * data to ProtocolDispatcher, and the back key steps through history before dismissing.
 */
package com.lannoria.common.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.lannoria.common.ProtocolDispatcher;
import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.zgsdk.R;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.AndroidUtils;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
@Keep
public class ZGWebView extends WebView {

    /**
     * Used without a null check in the client callbacks and in goBack, so the constructor needs a
     * non-null callback.
     */
    Callback mCallback;
    Context mContext;
    /**
     * The start url; onAndroidProtocol only dispatches data while the current page has the same
     * host as this url.
     */
    String mUrl;

    /**
     * Notifies the owner of load results and of when to close; onDismiss fires after an external
     * app is launched and when a back or close request runs out of history.
     */
    public interface Callback {
        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView webview, int errorCode, String description, String failingUrl);

        void onDismiss();
    }

    public ZGWebView(Context context, String url, Callback callback) {
        this(context, url, callback, null);
    }

    /**
     * When object is non-null, it is registered as the "dismiss" JavaScript object in place of
     * DismissJavaScriptInterface, so it decides what pages may call.
     */
    public ZGWebView(Context context, final String url, Callback callback, Object object) {
        super(context);
        mContext = context;
        mCallback = callback;
        mUrl = url;

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // A url starting with "http" also covers "https". For other schemes "qq" is
                // checked first, so a url containing both "qq" and "weixin" takes the qq branch.
                if (s.startsWith("http") || s.startsWith("https")) {
                    super.onPageStarted(webView, s, bitmap);
                } else {
                    if (s.contains("qq")) {
                        // Here url is the constructor's start url, not the one that started,
                        // because this method's parameter is named s.
                        loadUrl(url);
                        return;
                    }

                    if (s.contains("weixin")) {
                        loadUrl("");
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                mCallback.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webview, errorCode, description, failingUrl);
                mCallback.onReceivedError(webview, errorCode, description, failingUrl);
            }

            /** Shows the message and loads the page's own url again, on the main thread. */
            private void toastAndLoadUrl(final int messageId) {
                // Posting to the main thread lets the interception callbacks below show a toast
                // and call loadUrl.
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ZGToast.showToast(context.getString(messageId), 500);
                        loadUrl(url);
                    }
                });
            }

            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webview, WebResourceRequest request) {
                // For example, a "qq…" url with the app missing shows the toast and stops there.
                // With the app installed, it copies the details, launches the app and dismisses.
                // An "alipay…" url copies the details and then falls back to default handling if
                // its app is missing. Any other non-http url copies the details and then shows the
                // launch-failure toast.
                if (request.getUrl().toString().startsWith("http") || request.getUrl().toString().startsWith("https")) {
                    return super.shouldInterceptRequest(webview, request);
                } else if (request.getUrl().toString().contains("qq")) {
                    if (!AndroidUtils.isApkInstalled(mContext, "com.tencent.mobileqq")) {
                        toastAndLoadUrl(R.string.cysdk_phone_no_qq);
                        return null;
                    }
                }
                // Runs before the launch so the clipboard already holds the details when the other
                // app opens.
                copyUserInfo(context);
                if (request.getUrl().toString().contains("qq") || request.getUrl().toString().contains("weixin")) {
                    // If startActivity throws, for instance when no app handles the scheme, the
                    // exception is only printed, and onDismiss is skipped because it comes after
                    // the throw.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                        mContext.startActivity(intent);
                        mCallback.onDismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (request.getUrl().toString().contains("alipay")) {
                    if (!AndroidUtils.isApkInstalled(context, "com.eg.android.AlipayGphone")) {
                        return super.shouldInterceptRequest(webview, request);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                    mContext.startActivity(intent);
                    mCallback.onDismiss();
                } else {
                    toastAndLoadUrl(R.string.cysdk_launch_fail);
                    return null;
                }
                return null;
            }

            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webview, String requestUrl) {
                if (requestUrl.startsWith("http") || requestUrl.startsWith("https")) {
                    return super.shouldInterceptRequest(webview, requestUrl);
                } else if (requestUrl.contains("qq")) {
                    if (!AndroidUtils.isApkInstalled(mContext, "com.tencent.mobileqq")) {
                        toastAndLoadUrl(R.string.cysdk_phone_no_qq);
                        return null;
                    }
                }
                copyUserInfo(context);
                if (requestUrl.contains("qq") || requestUrl.contains("weixin")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));
                        mContext.startActivity(intent);
                        mCallback.onDismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestUrl.contains("alipay")) {
                    if (!AndroidUtils.isApkInstalled(context, "com.eg.android.AlipayGphone")) {
                        return super.shouldInterceptRequest(webview, requestUrl);
                    }

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));
                        mContext.startActivity(intent);
                        mCallback.onDismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    toastAndLoadUrl(R.string.cysdk_launch_fail);
                    return null;
                }
                return null;
            }

        });

        // A transparent background lets whatever is behind the view show until the page draws.
        this.setBackgroundColor(getContext().getResources().getColor(
                android.R.color.transparent));
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings setting = this.getSettings();
        if (setting != null) {
            setting.setJavaScriptEnabled(true);
        }
        // Pages reach the bridge as the global "dismiss" object.
        if (null == object)
            this.addJavascriptInterface(new DismissJavaScriptInterface(this), "dismiss");
        else {
            this.addJavascriptInterface(object, "dismiss");
        }
        // Loading comes after the client and bridge are set, so the first page already uses both.
        this.loadUrl(url);
    }

    class DismissJavaScriptInterface {

        /**
         * Stays null with the no-argument constructor, and callbackWeb then does nothing.
         */
        ZGWebView mWebView;

        public DismissJavaScriptInterface(ZGWebView web) {
            mWebView = web;
        }

        public DismissJavaScriptInterface() {
        }

        // dismiss this dialog ,close this dialog
        @JavascriptInterface
        public void onDismiss() {
            // Passing true skips history and always ends in Callback.onDismiss.
            ZGWebView.this.goBack(true);
        }

        /** Only the page on the host that the view was opened with may send a protocol. */
        @JavascriptInterface
        public void onAndroidProtocol(final String data) {
            // Bridge methods are not called on the main thread, and getUrl reads the view, so the
            // host check is posted there.
            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    String host = Uri.parse(String.valueOf(getUrl())).getHost();
                    if (host != null && host.equalsIgnoreCase(Uri.parse(String.valueOf(mUrl)).getHost())) {
                        ProtocolDispatcher.handleProtocol(mContext, data);
                    }
                }
            });
        }

        /**
         * Calls the page's global event function with a JSON string. For example, type 1 and value
         * "ok" become javascript:event('{"type":1,"value":"ok"}'), posted to the view's thread.
         */
        private void callbackWeb(final int type, final String value) {
            ZGLog.v("callback", "type=>" + type + " value=>" + value);
            if (mWebView != null) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject();
                            json.putOpt("type", type);
                            json.putOpt("value", value);
                            mWebView.loadUrl("javascript:event('" + json.toString() + "')");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

    }

    /**
     * Builds "UserId：…\n", "UserName：…\n", "GameName：…\n", an optional "GameId：…\n" and
     * "Channel：…" with no trailing newline, then puts them on the clipboard under the label
     * ZGUserInfo. The user lines are empty when there is no user info, and GameId is left out when
     * the ext info lacks it. Any exception is logged and leaves the clipboard unchanged.
     */
    private void copyUserInfo(Context context) {
        try {
            String userId;
            String userName;
            String gameName;
            String gameId = "";
            String channel;
            if (ZGSDK.getInstance().getUserInfo() == null) {
                userId = "";
                userName = "";
            } else {
                userId = "UserId：" + ZGSDK.getInstance().getUserInfo().getUserId() + "\n";
                userName = "UserName：" + ZGSDK.getInstance().getUserInfo().getAccountName() + "\n";
            }
            gameName = "GameName：" + AndroidUtils.getAppName(context) + "\n";
            if (ZGSDKForLannoRia.getAppExtInfo().get("gameId") != null)
                gameId = "GameId：" + ZGSDKForLannoRia.getAppExtInfo().get("gameId") + "\n";
            channel = "Channel：" + ZGSDKForLannoRia.getChannel();
            String info = userId + userName + gameName + gameId + channel;
            // ClipboardManager with ClipData needs API 11 or higher, so older devices skip the
            // copy.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                ClipData clip = ClipData.newPlainText("ZGUserInfo", info);
                cmb.setPrimaryClip(clip);
            }
        } catch (Exception e) {
            ZGLog.e("devuser", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main thread and stops loading first. With dismiss false it steps back when
     * history exists and otherwise calls onDismiss; with true it always calls onDismiss.
     */
    public void goBack(final boolean dismiss) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (ZGWebView.this != null) {
                    ZGWebView.this.stopLoading();
                }
                if (ZGWebView.this.canGoBack() && !dismiss) {
                    ZGWebView.this.goBack();
                } else {
                    mCallback.onDismiss();
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so default handling never sees it; other keys fall
        // through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}

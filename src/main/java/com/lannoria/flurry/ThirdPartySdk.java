/*
 * Forwards a few game events to Flurry analytics once a Flurry key has been fetched. initApp asks
 * the platform for this plugin's settings and, if they hold an appKey, starts the Flurry agent on
 * the main thread and sets initSucceed. Every onEvent overload that logs checks initSucceed first,
 * so events arriving before setup finishes, or after it fails, are dropped. The first-request
 * event becomes "register", login success becomes "activation", and a successful payment is logged
 * as a Flurry payment.
 */
package com.lannoria.flurry;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.lannoria.gamelib.basic.LannoRiaReqApi;
import com.lannoria.gamelib.plugin.sdk.IAnalytics;
import com.lannoria.gamelib.plugin.sdk.IThirdPluginCallback;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.AndroidUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartySdk implements IAnalytics {

    /**
     * The settings request in initApp is made under this tag.
     */
    private static String PLUGIN_TAG = "flurry";
    private static String LOG_TAG = "FLURRY";
    private static ThirdPartySdk sInstance;
    /**
     * Written by the callbacks in initApp and read by each event handler; it stays false until
     * Flurry has been built.
     */
    private boolean initSucceed = false;

    private ThirdPartySdk() {
    }

    public static synchronized ThirdPartySdk getInstance() {
        if (sInstance == null) {
            sInstance = new ThirdPartySdk();
        }
        return sInstance;
    }

    @Override
    public void init(Context context, JSONObject jsonObject) {

    }

    @Override
    public void initApp(final Application app) {
        final LannoRiaReqApi lannoRiaReqApi = new LannoRiaReqApi();
        // The result comes back through the callback, so initApp returns before Flurry is set up.
        lannoRiaReqApi.initThirdPlugin(PLUGIN_TAG, new IThirdPluginCallback() {
            @Override
            public void onError(String s) {
                ZGLog.d(LOG_TAG, "init failed,reason:" + s);
            }

            @Override
            public void onFinished(JSONObject jsonObject) {
                final JSONObject jsonObject1 = jsonObject.optJSONObject("data");

                // A missing "data" object or an empty appKey leaves initSucceed false, so every
                // later event is ignored.
                if (jsonObject1 == null || TextUtils.isEmpty(jsonObject1.optString("appKey"))) {
                    initSucceed = false;
                    ZGLog.d(LOG_TAG, "init info config error");
                    return;
                }

                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sessions continue if the app comes back within 10000 ms. Uncaught
                        // exceptions are reported, and verbose logging is on.
                        new FlurryAgent.Builder()
                                .withLogEnabled(true)
                                .withCaptureUncaughtExceptions(true)
                                .withContinueSessionMillis(10000)
                                .withLogLevel(Log.VERBOSE)
                                .build(app, jsonObject1.optString("appKey"));
                        initSucceed = true;
                        ZGLog.d(LOG_TAG,"init succeed");
                    }
                });
            }
        });
    }

    @Override
    public void onEvent(Context context, String s) {
        // Only this name is forwarded, and s must not be null.
        if (s.equals("ry_firstRequest") && initSucceed) {
            ZGLog.d(LOG_TAG, "register");
            FlurryAgent.logEvent("register");
        }
    }

    @Override
    public void onEvent(Context context, String s, String s1) {
        // The spelling "ry_loninSuccess" must match the name the caller sends, or activation is
        // never logged.
        if (s.equals("ry_loninSuccess") && initSucceed) {
            ZGLog.d(LOG_TAG, "activation");
            FlurryAgent.logEvent("activation");
        }
    }

    @Override
    public void onEvent(Context context, String s, String s1, String s2) {

    }

    @Override
    public void onEvent(Context context, String s, String s1, HashMap<String, String> hashMap) {

    }

    @Override
    public void onEvent(Context context, String s, HashMap<String, String> hashMap) {
        if (initSucceed) {
            boolean isPaySucceed = false;
            // hashMap must not be null, because it is read here before any check.
            ZGLog.d(LOG_TAG, "pay event :" + hashMap.get("payValue"));
            // isPaySucceed decides whether a payment is logged. Any other event name leaves it false.
            switch (s) {
                case "pay_succeed":
                    isPaySucceed = true;
                    break;
                case "pay_failed":
                    isPaySucceed = false;
                    break;
            }
            // Both a failed payment and a missing payValue end the method without logging.
            if (!isPaySucceed || hashMap.get("payValue") == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(hashMap.get("payValue"));
                // An absent or empty goodsname becomes "goodName". For example,
                // {"goodsname":"","price":6} logs "goodName" with price 6.
                String goodsName = TextUtils.isEmpty(jsonObject.optString("goodsname")) ? "goodName" : jsonObject.optString("goodsname");
                // optInt gives 0 when price is missing or not numeric, so such a payment is still
                // logged at 0.
                int price = jsonObject.optInt("price");

                ZGLog.d(LOG_TAG, "isPaySucceed:" + isPaySucceed + " ,money:" + price);

                FlurryAgent.logPayment(goodsName, "1", 1, price, "$",
                        "1",
                        hashMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEventValue(Context context, String s, Map<String, String> map, int i) {

    }
}

/*
 * Forwards a few game analytics events to the AppsFlyer SDK under its standard event names.
 * initApp reads the developer key from application metadata, registers a listener that only logs
 * attribution results, and starts tracking. Only if that succeeds is initSucceed set, and every
 * tracking path checks it, so events sent before initApp, or after it threw, are dropped. Three
 * onEvent overloads react to specific event names; init and the remaining overloads are empty.
 * Instances come only from the synchronized getInstance, so one flag is shared across the process.
 */
package com.lannoria.appsflyer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.lannoria.gamelib.plugin.sdk.IAnalytics;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.AndroidUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdPartySdk implements IAnalytics {

    /**
     * Created lazily on the first getInstance call; the synchronized accessor keeps two threads
     * from building separate copies.
     */
    private static ThirdPartySdk sInstance;
    private static String LOG_TAG = "APPSFLYER";
    /**
     * Becomes true only after both AppsFlyer calls in initApp return without throwing, and is
     * never reset.
     */
    private boolean initSucceed = false;

    public static synchronized ThirdPartySdk getInstance() {
        if (sInstance == null) {
            sInstance = new ThirdPartySdk();
        }
        return sInstance;
    }

    private ThirdPartySdk() {

    }

    @Override
    public void init(Context mContext, JSONObject jsonObject) {

    }

    @Override
    public void initApp(Application application) {
        Log.e(LOG_TAG, "ThirdPartySdk -- >initApp");
        try {
            // The listener only writes attribution and conversion results to the log; nothing is
            // stored or passed back to the game.
            AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> map) {
                    for (String attrName : map.keySet()) {
                        ZGLog.d(LOG_TAG, "attribute: " + attrName + " = " + map.get(attrName));
                    }
                }

                @Override
                public void onInstallConversionFailure(String s) {
                    ZGLog.d(LOG_TAG, "error getting conversion data: " + s);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {
                    for (String attrName : map.keySet()) {
                        ZGLog.d(LOG_TAG, "attribute: " + attrName + " = " + map.get(attrName));
                    }
                }

                @Override
                public void onAttributionFailure(String s) {
                    ZGLog.d(LOG_TAG, "error onAttributionFailure : "+ s);
                }
            };
            // The same key, read from the meta-data entry T_APPS_FLYER_KEY, goes to both calls,
            // and init is always called before startTracking.
            String AF_DEV_KEY = AndroidUtils.getMetaInApplication(application, "T_APPS_FLYER_KEY");
            AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, application);
            AppsFlyerLib.getInstance().startTracking(application, AF_DEV_KEY);
            // Any exception from the key lookup, init or startTracking skips this line, so
            // tracking stays disabled for the process.
            initSucceed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEventValue(Context mContext, String eventName, Map<String, String> mMap, int value) {

    }

    @Override
    public void onEvent(Context mContext, String eventName, HashMap<String, String> map) {
        // Events that arrive before a successful initApp are dropped without any log.
        if (!initSucceed) return;
        //pay_succeed
        if (eventName.equals("pay_succeed")) {
            try {
                ZGLog.d(LOG_TAG,"pay event :" + map.get("payValue"));
                // payValue must hold a JSON object string; a malformed value throws, the catch
                // below handles it, and no purchase is tracked.
                JSONObject payInfo = new JSONObject(map.get("payValue"));
                // optString returns an empty string for an absent key, so a missing goodsname or
                // goodsid falls back to the literal goodName or goodId.
                String goodName = TextUtils.isEmpty(payInfo.optString("goodsname"))?"goodName":payInfo.optString("goodsname");
                String goodId = TextUtils.isEmpty(payInfo.optString("goodsid"))?"goodId":payInfo.optString("goodsid");
                // optDouble also converts numeric strings, for example "price":"4.99" gives 4.99;
                // a missing or non-numeric price gives NaN, and that NaN is sent as revenue.
                double price = payInfo.optDouble("price");
                ZGLog.d(LOG_TAG, Arrays.asList(eventName, goodName, goodId, price).toString());
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", price);
                eventValue.put("af_content_type", goodName);
                eventValue.put("af_content_id", goodId);
                // Currency is always reported as USD, whatever the payload contains.
                eventValue.put("af_currency", "USD");
                AppsFlyerLib.getInstance().trackEvent(mContext, "af_purchase",
                        eventValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // These are separate ifs, but the three names differ, so at most one branch runs per call.
        if (eventName.equals("ad_show")) {
            try {
                ZGLog.d(LOG_TAG, Arrays.asList(eventName, map.get("ad_type")).toString());
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // A missing ad_type puts a null value into the event map.
                eventValue.put("af_adrev_ad_type", map.get("ad_type"));
                eventValue.put("af_currency", "USD");
                AppsFlyerLib.getInstance().trackEvent(mContext, "af_ad_view",
                        eventValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (eventName.equals("ad_click")) {
            try {
                ZGLog.d(LOG_TAG, Arrays.asList(eventName, map.get("ad_type")).toString());
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_adrev_ad_type", map.get("ad_type"));
                eventValue.put("af_currency", "USD");
                // Same payload as ad_show; only the AppsFlyer event name differs.
                AppsFlyerLib.getInstance().trackEvent(mContext, "af_ad_click",
                        eventValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEvent(Context mContext, String eventName, String label, HashMap<String, String> map) {

    }

    @Override
    public void onEvent(Context mContext, String eventName, String label) {
        // Only the exact name ry_loninSuccess maps to af_login; the label is ignored and no event
        // values are sent.
        if (eventName.equals("ry_loninSuccess") && initSucceed) {
            ZGLog.d(LOG_TAG, "activation");
            AppsFlyerLib.getInstance().trackEvent(mContext, "af_login", null);
        }
    }

    @Override
    public void onEvent(Context mContext, String eventName, String label, String value) {

    }

    @Override
    public void onEvent(Context context, String eventId) {
        if (eventId.equals("ry_firstRequest")) {
            if (initSucceed) {
                ZGLog.d(LOG_TAG, "register");
                HashMap<String, Object> eventValue = new HashMap<String, Object>();
                // The register event is sent with an empty value map rather than null.
                AppsFlyerLib.getInstance().trackEvent(context, "register",
                        eventValue);
            }
        }
    }
}

/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib), members the code calls only. It keeps
 * the dev key, starts a session on startTracking and writes each tracked event to the log (tag
 * "AppsFlyerStandIn") and to standin.StandIn.events ("appsflyer ..."), where a test reads them; there
 * is no attribution service here, so the conversion listener hears a failure.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import standin.StandIn;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerStandIn";
    private static AppsFlyerLib sInstance;

    private String mDevKey;
    private AppsFlyerConversionListener mListener;
    private boolean mTracking;

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        mListener = listener;
        Log.i(TAG, "init key=" + devKey);
        return this;
    }

    public void startTracking(Application application, String devKey) {
        if (devKey == null || devKey.isEmpty()) {
            Log.w(TAG, "startTracking without a dev key");
            return;
        }
        mDevKey = devKey;
        mTracking = true;
        Log.i(TAG, "session start key=" + devKey + " app=" + application.getPackageName());
        StandIn.record("appsflyer start " + devKey);
        if (mListener != null) {
            mListener.onInstallConversionFailure("no attribution service");
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!mTracking) {
            Log.w(TAG, "event before startTracking dropped: " + eventName);
            return;
        }
        Log.i(TAG, "event " + eventName + " " + (eventValues == null ? "{}" : eventValues.toString()));
        StandIn.record("appsflyer event " + eventName + " " + (eventValues == null ? "{}" : eventValues.toString()));
    }
}

/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), members the code calls
 * only. build() starts a session with the app key; events and payments logged after that are
 * written to the log (tag "FlurryStandIn") and to standin.StandIn.events ("flurry ..."), where a test
 * reads them; earlier ones are dropped as the real agent would.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import standin.StandIn;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryStandIn";
    private static String sApiKey;
    private static boolean sLogEnabled;

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        if (sApiKey == null) {
            Log.w(TAG, "event before build dropped: " + eventId);
            return;
        }
        Log.i(TAG, "event " + eventId);
        StandIn.record("flurry event " + eventId);
    }

    public static void logPayment(String productName, String productId, int quantity, double price,
                                  String currency, String transactionId, Map<String, String> params) {
        if (sApiKey == null) {
            Log.w(TAG, "payment before build dropped: " + productName);
            return;
        }
        StandIn.record("flurry payment " + productName + " " + price + currency);
        Log.i(TAG, "payment " + productName + " id=" + productId + " x" + quantity + " " + price + currency
                + " tx=" + transactionId + " " + (params == null ? "{}" : params.toString()));
    }

    public static class Builder {
        private boolean mLogEnabled;
        private boolean mCaptureExceptions;
        private long mContinueSessionMillis = 10000;
        private int mLogLevel = Log.WARN;

        public Builder withLogEnabled(boolean enabled) {
            mLogEnabled = enabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            mCaptureExceptions = capture;
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            mContinueSessionMillis = millis;
            return this;
        }

        public Builder withLogLevel(int level) {
            mLogLevel = level;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (apiKey == null || apiKey.isEmpty()) {
                Log.w(TAG, "build without an api key");
                return;
            }
            sApiKey = apiKey;
            StandIn.record("flurry start " + apiKey);
            sLogEnabled = mLogEnabled;
            if (sLogEnabled) {
                Log.println(mLogLevel, TAG, "session start key=" + apiKey + " continue=" + mContinueSessionMillis
                        + "ms captureExceptions=" + mCaptureExceptions);
            }
        }
    }
}

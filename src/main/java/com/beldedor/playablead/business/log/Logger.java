package com.beldedor.playablead.business.log;

import android.util.Log;

/**
 * The playable SDK's log, on while debug is on (the host's debug setting or the config's log
 * level). report.Logger and tracking.Logger are this class under the names other packages use.
 */
public class Logger {
    private static final String TAG = "PlayableAd";
    private static volatile boolean debug;

    protected Logger() {
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    /** Logs the message while debug is on; a false flag keeps it out. */
    public static void log(String msg, boolean flag) {
        if (debug && flag) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void print(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}

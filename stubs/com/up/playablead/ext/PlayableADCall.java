/*
 * Stand-in for com.up.playablead.ext.PlayableADCall, the Java side of a native ad-check extension
 * whose library (libplayablead_ext.so) is not available. isSoLoaded says whether the library loaded;
 * the callers call the other members only when it did, and those go to the library.
 */
package com.up.playablead.ext;

import android.content.Context;

import java.util.Map;

public final class PlayableADCall {
    public static boolean isSoLoaded;

    static {
        try {
            System.loadLibrary("playablead_ext");
            isSoLoaded = true;
        } catch (Throwable e) {
            isSoLoaded = false;
        }
    }

    private PlayableADCall() {
    }

    public static native String getPlayAdId(String placementId);

    public static native void notifyPlayAdApply(String playAdId);

    public static native void notifyPlayAdCheck(Map<String, Object> params, Object ad);

    public static native void notifyPlayAdLaunch(Context context);
}

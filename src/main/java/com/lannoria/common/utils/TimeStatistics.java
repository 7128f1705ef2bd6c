/*
 * Keeps process-wide timing marks in static fields. `startTime` sets the base for two clocks.
 * `appendTime` records each lap since the previous mark into a '#'-separated string.
 * `appendSdkUseTime` and `appendGameUseTime` store the total elapsed time since `startTime`.
 * Callers have to run `startTime` first, or the differences are measured from 0.
 */
package com.lannoria.common.utils;

import com.melrevo.annotation.Keep;

@Keep
public class TimeStatistics {
    static String sdkUseTime;
    static String gameUseTime;
    static StringBuilder sb;
    static long mStartUseTime;
    static long mStartTime;

    static {
        sb = new StringBuilder();
    }

    public static void startTime() {
        mStartUseTime = mStartTime = System.currentTimeMillis();
    }

    public static void appendTime(String msg) {
        if (sb != null) {
            long now = System.currentTimeMillis();
            // Each call adds the milliseconds since the last mark. For example, marks 120 ms and
            // then 80 ms apart give "#120#80". The `msg` argument is not written.
            sb.append("#").append(now - mStartTime);
            mStartTime = now;
        }
    }

    public static void appendSdkUseTime() {
        long sdkEndTime = System.currentTimeMillis();
        sdkUseTime = String.valueOf(sdkEndTime - mStartUseTime);
    }

    public static void appendGameUseTime() {
        long gameEndTime = System.currentTimeMillis();
        gameUseTime = String.valueOf(gameEndTime - mStartUseTime);
    }


    public static String getAllUseTime() {
        if (sb != null) {
            String out = sb.toString();
            // Clearing the builder means the laps are returned only once. Later calls return null,
            // and `appendTime` stops recording.
            sb = null;
            return out;
        }
        return null;
    }

    public static String getSdkUseTime() {
        return sdkUseTime;
    }

    public static String getGameUseTime() {
        return gameUseTime;
    }
}

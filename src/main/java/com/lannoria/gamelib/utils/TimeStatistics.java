/*
 * Records millisecond timings in shared static fields, starting from startTime. appendTime adds
 * the gap since the previous checkpoint to a buffer. getAllUseTime hands that buffer out once,
 * after which checkpoints are no longer recorded. The SDK and game use times are each measured
 * from the single startTime instant.
 */
package com.lannoria.gamelib.utils;

import com.melrevo.annotation.Keep;

@Keep
public class TimeStatistics {

    static long mStartTime;
    static StringBuilder sb = new StringBuilder();

    static long mStartUseTime;
    static String sdkUseTime;
    static String gameUseTime;

    public static void appendGameUseTime() {
        gameUseTime = String.valueOf(System.currentTimeMillis() - mStartUseTime);
    }

    public static void appendSdkUseTime() {
        sdkUseTime = String.valueOf(System.currentTimeMillis() - mStartUseTime);
    }

    public static void appendTime(String apiName) {
        if (sb != null) {
            long now = System.currentTimeMillis();
            // apiName is not recorded. For a start at 1000 and calls at 1200 and 1500, the buffer
            // reads "#200#300".
            sb.append("#").append(now - mStartTime);
            mStartTime = now;
        }
    }

    public static String getAllUseTime() {
        String str = null;
        if (sb != null) {
            str = sb.toString();
            // Dropping the buffer makes this one-shot: later calls return null and appendTime
            // stops recording.
            sb = null;
        }
        return str;
    }

    public static String getGameUseTime() {
        return gameUseTime;
    }

    public static String getSdkUseTime() {
        return sdkUseTime;
    }

    public static void startTime() {
        // Both start marks are set to the same instant.
        mStartUseTime = mStartTime = System.currentTimeMillis();
    }
}

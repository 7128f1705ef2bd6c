/*
 * Shared base for SDK entry classes: holds four ad-kind codes, reports the version from
 * StoragePaths, checks device support, logs a fixed unsupported message and passes environment
 * flags to the AdManager singleton.
 */
package com.beldedor.playablead.business;

import android.content.Context;
import android.os.Build;

import com.beldedor.playablead.business.log.Logger;

public abstract class BaseSdk {
    public static final int REWARD_AD = 1;
    public static final int IL_AD = 2;
    public static final int RECOMMEND_RD = 3;
    public static final int RECOMMEND_IL = 4;

    protected String getVersion() {
        return StoragePaths.VERSION;
    }

    /**
     * True only when the API level is 16 or higher and the app targets below 27; API 21 with
     * target 26 passes, while target 28 fails.
     */
    protected boolean isSupport(Context context) {
        return Build.VERSION.SDK_INT >= 16 && context.getApplicationInfo().targetSdkVersion < 27;
    }

    protected void printUnSupportLog() {
        Logger.log("\u5f53\u524d\u8bd5\u73a9SDK\u652f\u6301\u6700\u4f4e\u7684OS\u7248\u672c\u4e3a4.1!", true);
    }

    protected void setEnv(String key, boolean enable) {
        AdManager.getInstance().setEnv(key, enable);
    }
}

/*
 * Sets up the game application at process start: config, logging, app id, storage paths, the
 * shared game reference and preferences. It then decides whether plugin setup runs now or waits
 * for doPlguinInit. That choice is stored in mDoAppInit before super.onCreate() runs.
 */
package com.lannoria.gamelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.lannoria.gamelib.basic.PathManager;
import com.lannoria.gamelib.utils.GameSdkHelper;
import com.lannoria.plugin.sdk.ThirdSdkDroidPlugin;
import com.lannoria.zgsdk.ZGApp;
import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.BasePrefsUtils;

@Keep
public class GameApp extends ZGApp {

    private static final String TAG = "GameApp";
    protected String subGameId;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // ThirdSdkDroidPlugin is started first, and only on API level 26 or higher.
        if (Build.VERSION.SDK_INT >= 26) {
            new ThirdSdkDroidPlugin().initApp(this);
        }
        GameSdkHelper.initConfig(this);
        ZGLog.initApp(this);
        mAppId = GameSDKJava.sGameBaseInfo.getAppId();
        mAppKey = "";
        // 设置目录
        final PathManager manager = PathManager.getInstance();
        manager.init(this);

        GameSDKJava.sGameApp = this;

        // Preferences are named from the game type, for example type "x" gives "x_game".
        BasePrefsUtils.getInstance().init(this, GameSDKJava.sGameBaseInfo.getGameType() + "_game");
        SharedPreferences sharedPreferences = getSharedPreferences("Permission_Tips", Context.MODE_PRIVATE);
        // mDoAppInit is false only when isFirstTips is true (it defaults to true when unset) and
        // the permission dialog is enabled. Any other combination gives true.
        mDoAppInit = sharedPreferences.getBoolean("isFirstTips", true) && (GameSDKJava.sGameBaseInfo.isOpenPermissionDialog()) ? false : true;
        super.onCreate();

        if (mDoAppInit) {
            // Turning the dialog flag off here keeps it from showing on this path.
            GameSDKJava.sGameBaseInfo.setOpenPermissionDialog(false);
            GameSdkHelper.initAppForPlugin(this, inMainProcess());
        }
    }

    /**
     * Runs the deferred plugin setup, then the ZG SDK plugin setup, for launches where onCreate
     * skipped it.
     */
    public void doPlguinInit() {
        GameSdkHelper.initAppForPlugin(this, inMainProcess());
        doZGSDKPlguinInit();
    }

    public String getSubGameId() {
        return subGameId;
    }
}

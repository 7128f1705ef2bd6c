/*
 * Relays the game activity's lifecycle to the SDK. The activity builds one instance with itself
 * and its frame, and that becomes the static instance PlatEX reads; the engine must then be set.
 * Each step calls ZGSDK first, then the analytics plugins only when the game info names analytics,
 * then the engine. onCreate and onRestart also run the private onStart, and onActivityResult goes
 * to PlatEX rather than the engine.
 */
package com.lannoria.gamelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.lannoria.common.ProtocolDispatcher;
import com.lannoria.gamelib.basic.GameBaseInfo;
import com.lannoria.gamelib.function.localPush.LocalPushAgent;
import com.lannoria.gamelib.plugin.sdk.ThirdSdkAnalytics;
import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.zgsdk.IZGCallback;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.annotation.Keep;

/**
 * The SDK side of the game's activity: holds the activity, its frame and the engine, and hands
 * each lifecycle step on to the engine, the SDK facade, the analytics plugins and local push.
 */
@Keep
public class GameSDKJava {

    /** Set from build_app.properties by GameSdkHelper.initConfig; a default until then. */
    public static GameBaseInfo sGameBaseInfo = new GameBaseInfo();
    public static GameApp sGameApp;

    /**
     * Replaced on every construction; PlatEX gets the activity, frame and engine through this
     * reference.
     */
    private static GameSDKJava sInstance;

    private final Activity mActivity;
    private final FrameLayout mFrameLayout;
    private GameEngine mGameEngine;

    public GameSDKJava(Activity activity, FrameLayout frameLayout) {
        mActivity = activity;
        mFrameLayout = frameLayout;
        sInstance = this;
    }

    public static GameSDKJava getInstance() {
        return sInstance;
    }

    public static void setGameId(int gameId) {
        // The id kept in sGameBaseInfo is what PlatEX.toZGPayInfo falls back to for an order that
        // has no gameId.
        sGameBaseInfo.setGameId(gameId);
        ZGSDKForLannoRia.addAppExtInfo("gameId", gameId);
        ZGSDKForLannoRia.addAppExtInfo("chargeGameId", gameId);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }

    public GameEngine getGameEngine() {
        return mGameEngine;
    }

    /**
     * Must be set before onCreate, since each lifecycle method calls the engine without a null
     * check.
     */
    public void setGameEngine(GameEngine gameEngine) {
        mGameEngine = gameEngine;
    }

    private boolean hasAnalytics() {
        // A null or empty analytics name skips every ThirdSdkAnalytics call below.
        return !TextUtils.isEmpty(sGameBaseInfo.getAnalytics());
    }

    public void onCreate(Bundle savedInstanceState, Intent intent) {
        if (intent != null) {
            // Records whether the launch intent carried fromGameCenter; a missing extra counts as
            // false.
            ZGSDKForLannoRia.addAppExtInfo("fromGameCenter", intent.getBooleanExtra("fromGameCenter", false));
        }
        // Game-type protocols (links, web pages, push) go to the game as an event.
        ProtocolDispatcher.mCallback = new IZGCallback() {
            @Override
            public void onFinished(String protocol) {
                // A dispatched protocol reaches the game as event EVENT_PROTOCOL with the protocol
                // string as data.
                PlatEX.sendEvent(PlatEX.EVENT_PROTOCOL, ZGErrorCode.SUCCEED, protocol);
            }

            @Override
            public void onError(ZGErrorCode code, String msg) {
                PlatEX.sendEvent(PlatEX.EVENT_PROTOCOL, code, msg);
            }
        };
        // onStart is private: the first start runs from here after create, and each later one from
        // onRestart.
        ZGSDK.getInstance().onCreate(mActivity);
        mGameEngine.onActivityCreate();
        onStart();
    }

    private void onStart() {
        ZGSDK.getInstance().onStart(mActivity);
        if (hasAnalytics()) {
            ThirdSdkAnalytics.getInstance().onStart(mActivity);
        }
        mGameEngine.onActivityStart();
    }

    public void onRestart() {
        ZGSDK.getInstance().onRestart(mActivity);
        if (hasAnalytics()) {
            ThirdSdkAnalytics.getInstance().onRestart(mActivity);
        }
        mGameEngine.onActivityRestart();
        onStart();
    }

    public void onResume() {
        ZGSDK.getInstance().onResume(mActivity);
        if (hasAnalytics()) {
            ThirdSdkAnalytics.getInstance().onResume(mActivity);
        }
        // Only resume is passed to local push; no other lifecycle step reaches LocalPushAgent.
        LocalPushAgent.getInstance().onResume(mActivity);
        mGameEngine.onActivityResume();
    }

    public void onPause() {
        ZGSDK.getInstance().onPause(mActivity);
        if (hasAnalytics()) {
            ThirdSdkAnalytics.getInstance().onPause(mActivity);
        }
        mGameEngine.onActivityPause();
    }

    public void onStop() {
        ZGSDK.getInstance().onStop(mActivity);
        if (hasAnalytics()) {
            ThirdSdkAnalytics.getInstance().onStop(mActivity);
        }
        mGameEngine.onActivityStop();
    }

    public void onNewIntent(Intent intent) {
        ZGSDK.getInstance().onNewIntent(mActivity, intent);
        if (hasAnalytics()) {
            ThirdSdkAnalytics.getInstance().onNewIntent(mActivity, intent);
        }
        mGameEngine.onActivityNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ZGSDK.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
        if (hasAnalytics()) {
            ThirdSdkAnalytics.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
        }
        // The engine hears no activity results; PlatEX acts only on its own avatar request codes.
        PlatEX.onActivityResult(mActivity, requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes stop at the SDK and analytics; the engine is not told.
        ZGSDK.getInstance().onWindowFocusChanged(mActivity, hasFocus);
        if (hasAnalytics()) {
            ThirdSdkAnalytics.getInstance().onWindowFocusChanged(mActivity, hasFocus);
        }
    }

    /** The engine goes last: it may end the process. */
    public void onDestroy() {
        ZGSDK.getInstance().onDestroy(mActivity);
        if (hasAnalytics()) {
            ThirdSdkAnalytics.getInstance().onDestroy(mActivity);
        }
        // The SDK's process-ending step runs after both onDestroy calls and before the engine's.
        ZGSDK.getInstance().onKillProcess(mActivity);
        mGameEngine.onActivityDestroy();
    }
}

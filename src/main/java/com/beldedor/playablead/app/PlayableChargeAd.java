/*
 * Drives a server-loaded playable ad for one placement. The constructor stores the context and
 * records the overseas flag under a unique id. When the device is supported, it also creates the
 * loader and registers for local load-result broadcasts. Results come back as broadcasts tagged
 * with the object's id and go on to the listener. show plays the scene registered under that id;
 * destroy unregisters, stops the loader and removes that scene.
 */
package com.beldedor.playablead.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.beldedor.playablead.business.AdManager;
import com.beldedor.playablead.business.ContextHolder;
import com.beldedor.playablead.business.log.Logger;
import com.beldedor.playablead.business.request.PlayableAdLoader;
import com.beldedor.playablead.scene.core.PlayableSceneImpl;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A playable ad from the ad server for one placement (appKey): its loader fetches and prepares the
 * ad and answers with the loaded/loadFailed event, the scene plays it.
 */
abstract class PlayableChargeAd extends PlayableAdBase {
    static final String ACTION_LOADED = "com.beldedor.playablead.loaded";
    static final String ACTION_LOAD_FAILED = "com.beldedor.playablead.loadFailed";
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    final String id;
    final String appKey;
    private final int adType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayableAdLoader loader;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every object receives every load-result broadcast, so ones tagged with another id
            // are dropped; any action other than loaded counts as a failure.
            if (!TextUtils.equals(id, intent.getStringExtra(AdManager.EXTRA_USER_ID)) || listener == null) {
                return;
            }
            if (ACTION_LOADED.equals(intent.getAction())) {
                listener.onAdLoaded();
            } else {
                listener.onAdLoadFailed();
            }
        }
    };

    PlayableChargeAd(Context context, String appKey, boolean isForeign, int adType) {
        this.appKey = appKey;
        this.adType = adType;
        // The shared counter keeps ids distinct when objects share type and appKey, e.g. two ads
        // of one type for key k end in _k_1 and _k_2.
        this.id = "playable_" + adType + "_" + appKey + "_" + SEQUENCE.incrementAndGet();
        if (context != null) {
            ContextHolder.setAppContext(context);
        }
        setEnv(id, isForeign);
        Context app = ContextHolder.getAppContext();
        // Without support the loader stays null, so load reports failure, isReady is false and
        // show does nothing.
        if (app != null && isSupport(app)) {
            loader = new PlayableAdLoader(appKey, id, adType);
            IntentFilter filter = new IntentFilter(ACTION_LOADED);
            filter.addAction(ACTION_LOAD_FAILED);
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        } else {
            printUnSupportLog();
        }
    }

    public void setDebug(boolean debug) {
        Logger.setDebug(debug);
    }

    public void load() {
        if (loader == null) {
            // The failure is posted to the main thread, so it reaches the listener after load
            // returns, like a broadcast result.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdLoadFailed();
                    }
                }
            });
            return;
        }
        loader.onLoadResult(id, 1, true);
    }

    public boolean isReady() {
        return loader != null && loader.isReady(id);
    }

    public void setCpApId(String cpApId) {
        if (loader != null) {
            loader.applyCpApId(id, cpApId);
        }
    }

    public void show() {
        PlayableSceneImpl scene = PlayableSceneImpl.current(id);
        // Both the loader's ready state and a scene held under this id are needed; otherwise only
        // a log line is written and the listener hears nothing.
        if (!isReady() || scene == null) {
            Logger.log("ad " + id + " is not ready to show", true);
            return;
        }
        play(scene);
    }

    @Override
    void onSceneShown(PlayableSceneImpl scene) {
        if (loader != null) {
            loader.onAdShown(id, adType);
        }
    }

    public void destroy() {
        // The listener is cleared first, so no event reaches it during teardown.
        listener = null;
        Context app = ContextHolder.getAppContext();
        if (app != null) {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        }
        if (loader != null) {
            loader.stop();
            loader = null;
        }
        PlayableSceneImpl.remove(id);
    }
}

/*
 * Loads and plays one recommended ad per object. load asks the shared service for an ad of this
 * object's type, wraps the returned model in a new scene, and reports loaded only when that scene
 * is ready. Every result reaches the listener through a main-thread post. Showing marks the scene
 * shown and reports the played ad to the service; closing destroys the scene.
 */
package com.beldedor.playablead.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.beldedor.playablead.business.ContextHolder;
import com.beldedor.playablead.business.log.Logger;
import com.beldedor.playablead.business.recommend.RecommendAdService;
import com.beldedor.playablead.scene.core.PlayableSceneImpl;
import com.beldedor.playablead.scene.models.PlayableAdModel;

import java.util.concurrent.atomic.AtomicInteger;

/** A recommended ad object: it asks its placement's service for an ad and plays it. */
abstract class PlayableRecommendedAdBase extends PlayableAdBase {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private final RecommendAdService service;
    private final int adType;
    private final String id;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayableSceneImpl scene;
    private String adId;
    /**
     * Set while a request is out. finishLoad reports only while it is set, so a repeated or
     * unrequested callback posts at most one result.
     */
    private boolean loading;

    private final RecommendAdService.Callback callback = new RecommendAdService.Callback() {
        @Override
        public void onAdLoaded(String id, PlayableAdModel model) {
            // The service's ad id is kept so that onAdPlayed can name the ad once it is shown.
            adId = id;
            scene = new PlayableSceneImpl();
            scene.setModel(model);
            finishLoad(scene.isReady());
        }

        @Override
        public void onAdLoadFailed() {
            finishLoad(false);
        }
    };

    PlayableRecommendedAdBase(RecommendAdService service, int adType) {
        this.service = service;
        this.adType = adType;
        this.id = "recommended_" + adType + "_" + SEQUENCE.incrementAndGet();
    }

    public void load() {
        Context context = ContextHolder.getAppContext();
        // A missing service, context or support answers with a posted failure, so the listener
        // always hears a result.
        if (service == null || context == null || !isSupport(context)) {
            printUnSupportLog();
            post(false);
            return;
        }
        // A scene that is already ready answers loaded at once, without asking the service again.
        if (isReady()) {
            post(true);
            return;
        }
        loading = true;
        service.requestAd(id, adType, callback);
    }

    private void finishLoad(boolean ok) {
        if (loading) {
            loading = false;
            post(ok);
        }
    }

    private void post(final boolean loaded) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (loaded) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdLoadFailed();
                    }
                }
            }
        });
    }

    public boolean isReady() {
        return scene != null && scene.isReady();
    }

    public void show() {
        final PlayableSceneImpl playing = scene;
        if (!isReady()) {
            Logger.log("recommended ad " + id + " is not ready to show", true);
            return;
        }
        play(playing);
    }

    @Override
    void onSceneShown(PlayableSceneImpl playing) {
        // Runs before the listener hears onAdDisplayed; adId is the one from the latest successful
        // callback.
        playing.markShown();
        service.onAdPlayed(adId);
    }

    @Override
    void onSceneClosed(PlayableSceneImpl playing) {
        playing.destroy();
    }
}

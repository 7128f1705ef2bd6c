package com.beldedor.playablead.business.recommend;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.beldedor.playablead.business.recommend.models.AdResult;
import com.beldedor.playablead.scene.models.PlayableAdModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The recommended ads of one placement (appKey): it runs their engine and hands each answer to the
 * ad object that asked, on the main thread.
 */
public final class RecommendAdService {

    /** The answer to requestAd. */
    public interface Callback {
        void onAdLoaded(String adId, PlayableAdModel model);

        void onAdLoadFailed();
    }

    private static final Map<String, RecommendAdService> SERVICES = new HashMap<>();

    private final Map<String, Callback> callbacks = new ConcurrentHashMap<>();
    private final RecommendAdEngine engine;

    private RecommendAdService(String appKey) {
        engine = new RecommendAdEngine(appKey, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                AdResult result = (AdResult) msg.obj;
                RecommendAdService.Callback callback = result == null ? null : callbacks.get(result.userId);
                if (callback == null || !result.needCallback) {
                    return;
                }
                if (msg.what == 1 && result.adModel != null) {
                    callback.onAdLoaded(result.adId, result.adModel);
                } else if (msg.what == 1 || msg.what == 2) {
                    callback.onAdLoadFailed();
                }
            }
        });
    }

    /** The placement's service; its engine starts loading the recommended ads at once. */
    public static synchronized RecommendAdService get(String appKey) {
        RecommendAdService service = SERVICES.get(appKey);
        if (service == null) {
            service = new RecommendAdService(appKey);
            SERVICES.put(appKey, service);
        }
        return service;
    }

    /** Asks for an ad of a play type (3 reward, 4 interstitial) for the ad object with this id. */
    public void requestAd(String userId, int type, Callback callback) {
        callbacks.put(userId, callback);
        engine.requestAd(userId, type, true);
    }

    /** Counts a play of the ad against its daily cap. */
    public void onAdPlayed(String adId) {
        engine.onAdPlayed(adId);
    }
}

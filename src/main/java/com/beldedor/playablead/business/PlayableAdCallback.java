package com.beldedor.playablead.business;

import java.util.Map;

/**
 * What an ad object asks of its loader, by the ad object's id. Codes 1 and 2 mean success.
 */
public abstract class PlayableAdCallback {
    /** The ad was shown; the loader moves on to the next one. */
    public abstract void onAdShown(String id, int code);

    /** A load was asked for (pending: the asker waits for the loaded/loadFailed event). */
    public abstract void onLoadResult(String id, int code, boolean pending);

    public abstract void applyCpApId(String id, String cpApId);

    public abstract boolean isReady(String id);

    public abstract boolean isResourceExpired(String id);

    public abstract Map<String, Object> getParams(String id);

    public abstract void stop();
}

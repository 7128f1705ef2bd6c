package com.up.ads;

import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.load.LoadCallback;

/**
 * What the mediation asks of every network adapter: its ad type and platform name, loading,
 * readiness, showing and the listener that hears the show events.
 */
public interface AdAdapter {
    AdType getAdType();

    /** The platform name, as AdPlatform.getPlatformName() gives it. */
    String getType();

    boolean isReady();

    void show();

    void destroy();

    /** Loads asynchronously; the result goes to callback (onLoaded / onBidded / onError). */
    void load(LoadCallback callback);

    /** Called when a cached adapter is put back for a later show. */
    void recycleForPreload();

    /** Called when a cached adapter is taken out of the cache to be shown. */
    void restoreForPreload();

    /** The listener for open/close/click/reward events of the shown ad. */
    void setAdListener(BaseAdListener listener);

    /** Whether the network itself decides the reward. */
    boolean isRewardEnabled();
}

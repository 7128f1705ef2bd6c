package com.up.ads.manager.strategy;

import android.content.Context;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.manager.config.AdConfigItem;

import java.util.HashSet;

/**
 * How one placement loads, caches and picks its network adapters.
 */
public interface RequestStrategy<T extends BaseAdAdapter> {
    void setConfigItem(AdConfigItem configItem);

    /** Loads now. */
    void load(Context context);

    /** Loads after the configured delays. */
    void preload(Context context);

    /**
     * The adapter to show next, or null. platform names a network to prefer; reschedule asks for
     * a new fill-up afterwards.
     */
    T peek(Context context, String platform, boolean reschedule);

    /** Drops the shown adapter from the cache. */
    void doAfterAdapterShowed(T adapter, String requestId);

    /** Platform names of the networks that have a valid ad. */
    HashSet<String> getReadyAffNames();
}

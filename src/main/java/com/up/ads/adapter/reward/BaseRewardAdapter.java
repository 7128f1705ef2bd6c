package com.up.ads.adapter.reward;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;

/**
 * Base of the rewarded-video network adapters (some also serve interstitial placements).
 * mAffInfo is the same object as adConfig, and adListener / rewardListener the same as listener.
 * The load-state hooks come under several names that do the same.
 */
public abstract class BaseRewardAdapter extends BaseAdAdapter {

    protected AdConfig2 mAffInfo;

    protected BaseAdListener adListener;
    protected BaseAdListener rewardListener;

    /** When the last load started; 0 when none. */
    protected long loadStartTime;
    /** True from a successful load until the next load starts. */
    protected boolean loaded;

    @Override
    public void setAdConfig(AdConfig2 config) {
        super.setAdConfig(config);
        this.mAffInfo = config;
    }

    @Override
    public AdType getAdType() {
        return adConfig != null && adConfig.type != null ? adConfig.type : AdType.REWARDVIDEO;
    }

    @Override
    public void setAdListener(BaseAdListener listener) {
        this.adListener = listener;
        this.rewardListener = listener;
    }

    @Override
    public boolean isRewardEnabled() {
        return false;
    }

    public void markLoadStart() {
        loadStartTime = System.currentTimeMillis();
        loaded = false;
    }

    public void onLoadStart() {
        markLoadStart();
    }

    public void markLoaded() {
        loaded = true;
        setLoadTime(System.currentTimeMillis());
    }

    public void onLoaded() {
        markLoaded();
    }

    public void onLoadSuccess() {
        markLoaded();
    }

    /** The network already held a loaded ad when asked to load. */
    public void onCacheReady() {
        markLoaded();
    }

    public void onCachedLoadSuccess() {
        markLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }
}

/*
 * Wraps the list exit dialog as an exit adapter. The constructor builds the dialog on the SDK
 * context and wires its events. load copies the config's description, placement, More-button flag
 * and row count into the dialog before asking it to load. show displays the dialog only once it
 * reports loaded, and both readiness checks read that same dialog state.
 */
package com.up.ads.adapter.exit.inner.list;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.exit.base.BaseExitAdapter;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.tool.LogHelper;

import android.text.TextUtils;

/**
 * The in-house list exit dialog (InnerListExitAd) as an exit adapter.
 */
public class InnerListExitAdapter extends BaseExitAdapter {
    private final InnerListExitAd exitAd;
    /** Rows shown when the config (threshold) names no count. */
    private static final int DEFAULT_AD_COUNT = 4;

    public InnerListExitAdapter() {
        exitAd = new InnerListExitAd(UPAdsSdk.getContext());
        exitAd.setListener(newDialogListener("InnerListExitAdapter"));
    }

    @Override
    public void load(LoadCallback callback) {
        // With no config, nothing is set on the dialog and the callback is not stored or called.
        if (adConfig == null) {
            LogHelper.warn("InnerListExitAdapter mAffInfo == null");
            return;
        }
        loadCallback = callback;
        exitAd.setAffJson(adConfig.description);
        exitAd.setPlacement(adConfig.placement);
        // The More button appears only when the settings hold a non-empty URL.
        exitAd.setShowMore(!TextUtils.isEmpty(SettingsManager.getInstance().getUrl()));
        // A threshold of zero or less falls back to the default count. For example, threshold 0
        // gives 4 rows and threshold 6 gives 6.
        exitAd.setAdCount(adConfig.threshold > 0 ? adConfig.threshold : DEFAULT_AD_COUNT);
        exitAd.loadAds();
    }

    @Override
    public void show() {
        if (isReady()) {
            // The request id passed to the dialog ties this display to the current request.
            exitAd.show(getRequestId());
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isReady() {
        return exitAd.isLoaded();
    }

    @Override
    public boolean isLoaded() {
        return exitAd.isLoaded();
    }

    @Override
    protected String getStyle() {
        return "list";
    }

    @Override
    public String getType() {
        return AdPlatform.EXIT_INNER_LIST.getPlatformName();
    }
}

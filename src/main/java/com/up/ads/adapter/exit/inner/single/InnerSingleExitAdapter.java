/*
 * Wraps the single-image exit dialog as an exit adapter. The constructor builds the dialog on the
 * SDK context and wires its events. load passes the config's description and placement, plus
 * whether a More button is shown, and then starts loading. show displays the dialog only once it
 * reports loaded, and both readiness checks read that state.
 */
package com.up.ads.adapter.exit.inner.single;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.exit.base.BaseExitAdapter;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.tool.LogHelper;

import android.text.TextUtils;

/**
 * The in-house single-image exit dialog (InnerSingleExitAd) as an exit adapter.
 */
public class InnerSingleExitAdapter extends BaseExitAdapter {
    private final InnerSingleExitAd exitAd;

    public InnerSingleExitAdapter() {
        exitAd = new InnerSingleExitAd(UPAdsSdk.getContext());
        exitAd.setListener(newDialogListener("InnerSingleExitAdapter"));
    }

    @Override
    public void load(LoadCallback callback) {
        // A missing config only logs, so the callback is not stored and hears no result.
        if (adConfig == null) {
            LogHelper.warn("InnerSingleExitAdapter mAffInfo == null");
            return;
        }
        loadCallback = callback;
        exitAd.setAffJson(adConfig.description);
        exitAd.setPlacement(adConfig.placement);
        // The More button appears only when the settings hold a non-empty URL.
        exitAd.setShowMore(!TextUtils.isEmpty(SettingsManager.getInstance().getUrl()));
        exitAd.load();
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
        return "single";
    }

    @Override
    public String getType() {
        return AdPlatform.EXIT_INNER_SINGLE.getPlatformName();
    }
}

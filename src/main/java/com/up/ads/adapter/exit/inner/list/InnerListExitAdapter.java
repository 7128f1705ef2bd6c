package com.up.ads.adapter.exit.inner.list;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.exit.base.BaseExitAdapter;
import com.up.ads.adapter.exit.inner.ExitAdListener;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.tool.LogHelper;

import android.text.TextUtils;

/**
 * The in-house list exit dialog (InnerListExitAd) as an exit adapter.
 */
public class InnerListExitAdapter extends BaseExitAdapter {
    private final InnerListExitAd exitAd;
    private LoadCallback loadCallback;
    /** Rows shown when the config (threshold) names no count. */
    private static final int DEFAULT_AD_COUNT = 4;

    public InnerListExitAdapter() {
        exitAd = new InnerListExitAd(UPAdsSdk.getContext());
        exitAd.setListener(new ExitAdListener() {
            @Override
            public void onAdLoaded() {
                if (loadCallback != null && adConfig != null) {
                    loadCallback.onLoaded(adConfig.getUniqueKey());
                }
            }

            @Override
            public void onAdLoadFailed(int code) {
                if (loadCallback != null && adConfig != null) {
                    loadCallback.onError(adConfig.getUniqueKey(), "InnerListExitAdapter failed with code: " + code);
                }
            }

            @Override
            public void onAdShown() {
                if (exitListener != null) exitListener.onDisplayed();
            }

            @Override
            public void onAdClicked() {
                if (exitListener != null) exitListener.onClicked();
            }

            @Override
            public void onMoreClicked() {
                if (exitListener != null) exitListener.onClickMore();
            }

            @Override
            public void onExitConfirmed() {
                if (exitListener != null) exitListener.onExit();
            }

            @Override
            public void onExitCanceled() {
                if (exitListener != null) exitListener.onCancel();
            }

            @Override
            public void onAdDestroyed() {
                if (exitListener != null) exitListener.onClosed();
            }
        });
    }

    @Override
    public void load(LoadCallback callback) {
        if (adConfig == null) {
            LogHelper.warn("InnerListExitAdapter mAffInfo == null");
            return;
        }
        loadCallback = callback;
        exitAd.setAffJson(adConfig.description);
        exitAd.setPlacement(adConfig.placement);
        exitAd.setShowMore(!TextUtils.isEmpty(SettingsManager.getInstance().getUrl()));
        exitAd.setAdCount(adConfig.threshold > 0 ? adConfig.threshold : DEFAULT_AD_COUNT);
        exitAd.loadAds();
    }

    @Override
    public void show() {
        if (isReady()) {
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

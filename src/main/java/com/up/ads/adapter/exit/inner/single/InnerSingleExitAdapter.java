package com.up.ads.adapter.exit.inner.single;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.exit.base.BaseExitAdapter;
import com.up.ads.adapter.exit.inner.ExitAdListener;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.tool.LogHelper;

import android.text.TextUtils;

/**
 * The in-house single-image exit dialog (InnerSingleExitAd) as an exit adapter.
 */
public class InnerSingleExitAdapter extends BaseExitAdapter {
    private final InnerSingleExitAd exitAd;
    private LoadCallback loadCallback;

    public InnerSingleExitAdapter() {
        exitAd = new InnerSingleExitAd(UPAdsSdk.getContext());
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
                    loadCallback.onError(adConfig.getUniqueKey(), "InnerSingleExitAdapter failed with code: " + code);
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
            LogHelper.warn("InnerSingleExitAdapter mAffInfo == null");
            return;
        }
        loadCallback = callback;
        exitAd.setAffJson(adConfig.description);
        exitAd.setPlacement(adConfig.placement);
        exitAd.setShowMore(!TextUtils.isEmpty(SettingsManager.getInstance().getUrl()));
        exitAd.load();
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
        return "single";
    }

    @Override
    public String getType() {
        return AdPlatform.EXIT_INNER_SINGLE.getPlatformName();
    }
}

package com.up.ads.adapter.exit.base;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdType;
import com.up.ads.adapter.exit.ExitListener;
import com.up.ads.adapter.exit.inner.ExitAdListener;
import com.up.ads.manager.load.LoadCallback;

/**
 * Base of the exit-ad adapters: the exit listener, the loaded state and what the tracking needs
 * to know of the ad (getAdInfo).
 */
public abstract class BaseExitAdapter extends BaseAdAdapter {

    /** What UPExitWrapper's tracking reads of the ad. */
    public static class ExitAdInfo {
        /** The network entry's text (the config's description). */
        public String affInfo;
        /** "list" for the list dialog, else the single-image dialog. */
        public String style;
        /** The platform name. */
        public String networkName;
    }

    protected ExitListener exitListener;
    protected LoadCallback loadCallback;

    public void setExitListener(ExitListener listener) {
        this.exitListener = listener;
    }

    /**
     * Hands an in-house dialog's events on: load results to the load callback (name starts the
     * error text), the rest to the exit listener.
     */
    protected ExitAdListener newDialogListener(final String name) {
        return new ExitAdListener() {
            @Override
            public void onAdLoaded() {
                if (loadCallback != null && adConfig != null) {
                    loadCallback.onLoaded(adConfig.getUniqueKey());
                }
            }

            @Override
            public void onAdLoadFailed(int code) {
                if (loadCallback != null && adConfig != null) {
                    loadCallback.onError(adConfig.getUniqueKey(), name + " failed with code: " + code);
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
        };
    }

    public abstract boolean isLoaded();

    /** "list" or "single". */
    protected abstract String getStyle();

    public ExitAdInfo getAdInfo() {
        ExitAdInfo info = new ExitAdInfo();
        info.affInfo = adConfig != null ? adConfig.description : null;
        info.style = getStyle();
        info.networkName = getType();
        return info;
    }

    /** The dialog was closed: the ad is spent and the next one is loaded. */
    public void handleClosed() {
    }

    @Override
    public AdType getAdType() {
        return AdType.EXIT;
    }

    @Override
    public void setAdListener(BaseAdListener listener) {
    }

    @Override
    public boolean isRewardEnabled() {
        return false;
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }
}

package com.up.ads.adapter.exit.base;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdType;
import com.up.ads.adapter.exit.ExitListener;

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

    public void setExitListener(ExitListener listener) {
        this.exitListener = listener;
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

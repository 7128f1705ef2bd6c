package com.up.ads;

import android.app.Activity;

import com.up.ads.adapter.common.AdType;
import com.up.ads.wrapper.banner.BannerAd;

/**
 * A banner of one placement; getBannerView() gives the view that rotates the networks' banners.
 */
public class UPBannerAd extends BannerAd {

    public UPBannerAd(Activity activity, String placement) {
        super(activity, placement);
    }

    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }
}

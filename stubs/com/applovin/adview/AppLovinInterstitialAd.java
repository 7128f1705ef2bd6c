/* Stand-in for the AppLovin SDK (ad views), not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

import standin.StandIn;

public class AppLovinInterstitialAd {
    /**
     * The sdk and context arguments are ignored in this stub, whereas the real SDK uses them to
     * build and present the dialog.
     */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener displayListener;
            private AppLovinAdClickListener clickListener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                displayListener = listener;
            }

            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
                clickListener = listener;
            }

            @Override
            public void showAndRender(final AppLovinAd ad) {
                StandIn.show("applovin", ad.getZoneId(), false, new StandIn.ShowSteps() {
                    @Override
                    public void opened() {
                        if (displayListener != null) displayListener.adDisplayed(ad);
                    }

                    @Override
                    public void clicked() {
                        if (clickListener != null) clickListener.adClicked(ad);
                    }

                    @Override
                    public void closed() {
                        if (displayListener != null) displayListener.adHidden(ad);
                    }
                });
            }
        };
    }
}

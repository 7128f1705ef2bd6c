/* Stand-in for Unity services (banners, monetization), not the real SDK: called members only; loads through standin.StandIn. */
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import standin.StandIn;

public class UnityBanners {
    private static volatile IUnityBannerListener sListener;

    public static void setBannerListener(IUnityBannerListener listener) {
        sListener = listener;
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        StandIn.load("unity", placementId, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                IUnityBannerListener l = sListener;
                if (l == null) return;
                if (!filled) {
                    l.onUnityBannerError("no fill: " + placementId);
                    return;
                }
                // The banner handed to onUnityBannerLoaded is a plain TextView labelled with the
                // placement id, not an ad view rendered by the Unity SDK.
                TextView view = new TextView(activity);
                view.setText("Unity banner " + placementId);
                view.setBackgroundColor(Color.rgb(30, 30, 30));
                view.setTextColor(Color.WHITE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sListener != null) sListener.onUnityBannerClick(placementId);
                    }
                });
                l.onUnityBannerLoaded(placementId, view);
            }
        });
    }
}

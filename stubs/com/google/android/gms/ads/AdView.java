/* Stand-in for Google AdMob (Mobile Ads SDK), not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.StandIn;

/** A banner view; a loaded banner shows a plain text block. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize = AdSize.BANNER;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        StandIn.load("admob", adUnitId, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                if (destroyed || listener == null) return;
                if (filled) {
                    removeAllViews();
                    TextView text = new TextView(getContext());
                    text.setText("AdMob banner " + adUnitId);
                    text.setBackgroundColor(Color.rgb(40, 90, 200));
                    text.setTextColor(Color.WHITE);
                    addView(text);
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}

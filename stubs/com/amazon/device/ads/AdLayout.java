/* Stand-in for the Amazon Mobile Ads SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.StandIn;

/** A banner view keyed by the registered app key. */
public class AdLayout extends FrameLayout implements Ad {
    private final AdSize size;
    private AdListener listener;
    private boolean destroyed;

    public AdLayout(Context context, AdSize size) {
        super(context);
        this.size = size;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        StandIn.load("amazon", AdRegistration.getAppKey(), new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                if (destroyed || listener == null) return;
                if (filled) {
                    // Fills the view with a text label naming the size, where the real SDK renders
                    // the served ad creative.
                    removeAllViews();
                    TextView text = new TextView(getContext());
                    text.setText("Amazon banner " + size.getWidth() + "x" + size.getHeight());
                    text.setBackgroundColor(Color.rgb(230, 140, 20));
                    text.setTextColor(Color.BLACK);
                    addView(text);
                    listener.onAdLoaded(AdLayout.this, new AdProperties());
                } else {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.NO_FILL, "no fill"));
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}

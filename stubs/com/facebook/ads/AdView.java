/* Stand-in for the Facebook Audience Network SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.StandIn;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.load("facebook", placementId, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                if (destroyed || listener == null) return;
                if (filled) {
                    removeAllViews();
                    TextView text = new TextView(getContext());
                    text.setText("Audience Network banner " + placementId);
                    text.setBackgroundColor(Color.rgb(60, 90, 150));
                    text.setTextColor(Color.WHITE);
                    text.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            if (listener != null) listener.onAdClicked(AdView.this);
                        }
                    });
                    addView(text);
                    listener.onAdLoaded(AdView.this);
                } else {
                    listener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}

/* Stand-in for the myTarget (VK) SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.my.target.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.StandIn;

public class MyTargetView extends FrameLayout {
    private int slotId;
    private int adSize;
    private MyTargetViewListener listener;
    private boolean destroyed;

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);
    }

    public MyTargetView(Context context) {
        super(context);
    }

    /** adSize 0: banner 320x50, 1: rectangle 300x250. */
    public void init(int slotId, int adSize) {
        this.slotId = slotId;
        this.adSize = adSize;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandIn.load("vk", slotId > 0 ? String.valueOf(slotId) : null, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                if (destroyed || listener == null) return;
                if (filled) {
                    // On fill this stub shows a coloured text label naming size and slot, unlike
                    // myTarget, which renders the loaded creative.
                    removeAllViews();
                    TextView text = new TextView(getContext());
                    text.setText("myTarget " + (adSize == 1 ? "300x250" : "320x50") + " " + slotId);
                    text.setBackgroundColor(Color.rgb(150, 30, 60));
                    text.setTextColor(Color.WHITE);
                    text.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            if (listener != null) listener.onClick(MyTargetView.this);
                        }
                    });
                    addView(text);
                    listener.onLoad(MyTargetView.this);
                } else {
                    listener.onNoAd("No ad", MyTargetView.this);
                }
            }
        });
    }

    public void start() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}

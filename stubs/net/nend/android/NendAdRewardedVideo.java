/* Stand-in for the Nend SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package net.nend.android;

import android.app.Activity;
import android.content.Context;

import standin.StandIn;

public class NendAdRewardedVideo implements NendAdVideo {
    private final String id;
    private NendAdRewardedListener listener;
    private volatile boolean loaded;

    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
        this.id = spotId > 0 && apiKey != null && !apiKey.isEmpty() ? String.valueOf(spotId) : null;
    }

    public void setAdListener(NendAdRewardedListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = false;
        StandIn.load("nend", id, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                loaded = filled;
                if (listener == null) return;
                // Every no fill reports code 204 here; the real SDK passes the actual failure's
                // code.
                if (filled) listener.onLoaded(NendAdRewardedVideo.this);
                else listener.onFailedToLoad(NendAdRewardedVideo.this, 204);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The activity is unused here; the real SDK plays the video in it.
     */
    public void showAd(Activity activity) {
        if (!loaded) {
            if (listener != null) listener.onFailedToPlay(this);
            return;
        }
        loaded = false;
        StandIn.show("nend", id, true, new StandIn.ShowSteps() {
            @Override
            public void opened() {
                if (listener == null) return;
                listener.onShown(NendAdRewardedVideo.this);
                listener.onStarted(NendAdRewardedVideo.this);
            }

            @Override
            public void clicked() {
                if (listener != null) listener.onAdClicked(NendAdRewardedVideo.this);
            }

            @Override
            public void completed() {
                if (listener == null) return;
                listener.onCompleted(NendAdRewardedVideo.this);
                // The reward is always 1 "coins" here, not the spot's own reward.
                listener.onRewarded(NendAdRewardedVideo.this, new NendAdRewardItem());
            }

            @Override
            public void closed() {
                if (listener != null) listener.onClosed(NendAdRewardedVideo.this);
            }
        });
    }

    public void releaseAd() {
        loaded = false;
        listener = null;
    }
}

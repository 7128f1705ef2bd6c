package com.beldedor.playablead.app;

import com.beldedor.playablead.business.BaseSdk;
import com.beldedor.playablead.business.ContextHolder;
import com.beldedor.playablead.scene.core.PlayableSceneImpl;
import com.beldedor.playablead.scene.core.SceneListener;

/** What every playable ad object shares: its listener, and how a playing scene's events reach it. */
abstract class PlayableAdBase extends BaseSdk {
    PlayableAdListener listener;
    private boolean rewarded;

    void setListener(PlayableAdListener listener) {
        this.listener = listener;
    }

    /** The scene is on screen; runs before the listener is told. */
    abstract void onSceneShown(PlayableSceneImpl scene);

    /** The scene was closed; runs before the listener is told. */
    void onSceneClosed(PlayableSceneImpl scene) {
    }

    /** Plays the scene; a reward listener also hears whether the reward was earned before it closed. */
    void play(final PlayableSceneImpl scene) {
        rewarded = false;
        scene.show(ContextHolder.getAppContext(), new SceneListener() {
            @Override
            public void onShown() {
                onSceneShown(scene);
                if (listener != null) {
                    listener.onAdDisplayed();
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onRewarded() {
                rewarded = true;
                if (listener instanceof PlayableRewardListener) {
                    ((PlayableRewardListener) listener).onAdReward();
                }
            }

            @Override
            public void onClosed() {
                onSceneClosed(scene);
                if (!rewarded && listener instanceof PlayableRewardListener) {
                    ((PlayableRewardListener) listener).onAdNoReward("closed before the reward time");
                }
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}

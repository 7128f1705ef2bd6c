package com.beldedor.playablead.app;

/** The events of a rewarded playable ad: those of any ad, and whether the reward was earned. */
public interface PlayableRewardListener extends PlayableAdListener {
    void onAdReward();

    void onAdNoReward(String errorMessage);
}

/*
 * Show callbacks of a reward video, including a reward or a reason given for withholding it.
 */
package com.up.ads.wrapper.video;

public interface UPRewardVideoAdListener {
    void onVideoAdDisplayed();

    void onVideoAdDontReward(String reason);

    void onVideoAdReward();

    void onVideoAdClosed();

    void onVideoAdClicked();
}

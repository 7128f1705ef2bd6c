package com.beldedor.playablead.scene.core;

/** What the player tells the ad object while a scene is on screen. */
public interface SceneListener {
    void onShown();

    void onClicked();

    /** The ad has played long enough to earn its reward. */
    void onRewarded();

    void onClosed();
}

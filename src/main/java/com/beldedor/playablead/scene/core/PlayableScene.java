package com.beldedor.playablead.scene.core;

import com.beldedor.playablead.scene.models.PlayableAdModel;

/** A loaded playable ad ready to be played once. */
public interface PlayableScene {
    void setModel(PlayableAdModel model);

    /** The model is set, its resources are unpacked, and it has not been shown. */
    boolean isReady();

    void destroy();

    void markShown();
}

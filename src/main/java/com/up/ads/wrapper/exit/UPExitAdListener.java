package com.up.ads.wrapper.exit;

public interface UPExitAdListener {
    /** The player confirmed leaving the game. */
    void onExit();

    void onCancel();

    void onClickedMore();

    void onDisplayed();

    void onClicked();
}

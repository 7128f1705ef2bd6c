package com.up.ads.adapter.exit;

/**
 * Events of an exit ad, from its adapter to UPExitWrapper.
 */
public interface ExitListener {
    void onExit();

    void onCancel();

    void onClickMore();

    void onClosed();

    void onDisplayed();

    void onClicked();
}

package com.up.ads;

import android.content.Context;

import com.up.ads.wrapper.exit.UPExitWrapper;

/**
 * The exit ("stay") ad shown when the player leaves the game: isReady(), show() and
 * setUpExitAdListener() come from UPExitWrapper.
 */
public class UPExitAd extends UPExitWrapper {

    public UPExitAd(Context context) {
        super(context);
    }
}

/*
 * Classifies link strings through ProtocolInfo and acts on them. handleProtocol forwards the raw
 * string of a game-type link to the shared static mCallback and ignores every other type.
 * handleProtocolPush launches the game for any link that is not SDK-type.
 */
package com.lannoria.gamelib.utils;

import android.content.Context;

import com.lannoria.zgsdk.IZGCallback;
import com.melrevo.annotation.Keep;
import com.melrevo.utils.AndroidUtils;

@Keep
public class ProtocolDispatcher {

    public static final int PLAT_SDK = 1;
    public static final int PLAT_GAME = 2;
    /**
     * Shared static callback; while it is null, game links are dropped.
     */
    public static IZGCallback mCallback;

    private static void handleGame(Context context, ProtocolInfo protocolInfo) {
        if (mCallback != null) {
            mCallback.onFinished(protocolInfo.getProtocol());
        }
    }

    public static void handleProtocol(Context context, String protocol) {
        ProtocolInfo info = new ProtocolInfo(protocol);
        switch (info.getPlatType()) {
            case PLAT_GAME:
                handleGame(context, info);
                break;
        }
    }

    public static void handleProtocolPush(Context context, String protocol) {
        ProtocolInfo info = new ProtocolInfo(protocol);
        // Unrecognised links (type 0) also launch the game.
        if (info.getPlatType() != PLAT_SDK) {
            AndroidUtils.launchGame(context);
        }
    }
}

/*
 * Routes an incoming protocol string by the platform type that ProtocolInfo derives from its
 * prefix. Game-type strings go to the shared static callback and SDK-type strings are ignored.
 * Push-launched strings of any non-SDK type start the game.
 */
package com.lannoria.common;

import android.content.Context;

import com.lannoria.zgsdk.IZGCallback;
import com.melrevo.annotation.Keep;
import com.melrevo.utils.AndroidUtils;

@Keep
public class ProtocolDispatcher {
    /** 平台类型,直接通过SDK跳转 **/
    public static final int PLAT_SDK = 0x01;
    /** 平台类型,直接通过游戏跳转 **/
    public static final int PLAT_GAME = 0x02;
    /**
     * Shared by all calls and set from outside; while it is null, game protocols are dropped
     * without notice.
     */
    public static IZGCallback mCallback;

    /**
     * 直接跳转游戏
     * 
     * @param context
     * @param info
     */
    private static void handleGame(Context context, ProtocolInfo info) {
        if (mCallback != null) {
            mCallback.onFinished(info.getProtocol());
        }
    }

    /**
     * 通过外部协议启动
     * 
     * @param context
     * @param protocol 协议
     */
    public static void handleProtocol(Context context, String protocol) {
        ProtocolInfo info = new ProtocolInfo(protocol);
        switch (info.getPlatType()) {
            case PLAT_SDK:
                break;
            case PLAT_GAME:
                handleGame(context, info);
                break;
            default:
                break;
        }
    }

    /**
     * 推送类型启动，非SDK类型时启动游戏
     * 
     * @param context
     * @param protocol 协议
     */
    public static void handleProtocolPush(Context context, String protocol) {
        ProtocolInfo info = new ProtocolInfo(protocol);
        switch (info.getPlatType()) {
            case PLAT_SDK:
                break;
            // Also reached for empty or unrecognised strings, whose type stays 0, so they launch
            // the game too.
            default:
                AndroidUtils.launchGame(context);
                break;
        }
    }
}

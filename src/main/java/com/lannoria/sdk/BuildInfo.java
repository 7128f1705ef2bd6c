/*
 * Compile-time constants describing a debug build of the SDK package, with DEBUG parsed to true.
 */
package com.lannoria.sdk;

public final class BuildInfo {
    public static final String BUILD_TYPE = "debug";
    public static final String CHANNEL_KEY = "channel";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String PACKAGE_NAME = "com.lannoria.sdk";
    public static final int SDK_TYPE = 1;
    public static final String VERSION_NAME = "1.02.010";
}

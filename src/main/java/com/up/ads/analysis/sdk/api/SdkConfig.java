package com.up.ads.analysis.sdk.api;

/**
 * Log switches of the analytics core; init turns debug and debugEnabled on for a debug start.
 */
public class SdkConfig {
    public static boolean debug = false;
    public static boolean verbose = false;
    public static boolean debugEnabled = false;
}

package com.up.ads.analysis.sdk.api;

/**
 * Set by AnalysisApi.setDebugMode: logs each event as it is logged.
 */
public class DebugSettings {
    public static boolean enabled = false;
}

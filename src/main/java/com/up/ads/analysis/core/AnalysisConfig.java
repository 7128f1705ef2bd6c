package com.up.ads.analysis.core;

import java.util.Map;

/**
 * What the analytics core was started with, and the user id the server gave this device.
 */
public class AnalysisConfig {
    /** Extra fields the app passed to init; may be null. */
    public Map<String, String> extraParams;
    /** The id the user-id server gave this device; empty until it answers. */
    public String userId;
    /** Product id (the app key). */
    public String pid;
    public int versionCode;
    /** Channel id (the channel name). */
    public String cid;
    public String appKey;
    public String channelName;
}

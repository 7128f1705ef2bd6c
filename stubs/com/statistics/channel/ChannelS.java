/*
 * Stand-in for the channel statistics library com.statistics.channel.ChannelS, not the real one:
 * it hands on to the built-in analytics core, whose product id is the one the app started it with.
 */
package com.statistics.channel;

import android.content.Context;

import com.up.ads.tool.analysis.AnalysisCore;

public final class ChannelS {
    private static final ChannelS INSTANCE = new ChannelS();

    private ChannelS() {
    }

    public static ChannelS getInstance() {
        return INSTANCE;
    }

    public String getProductId(Context context) {
        return AnalysisCore.getProductId();
    }
}

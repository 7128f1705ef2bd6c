package com.up.ads.request;

import java.util.Collection;

/**
 * Calls an ad's tracking URLs (e.g. its click trackers).
 */
public class TrackerRequest {
    public static void send(Collection<String> urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            AuctionRequester.reportClick(url);
        }
    }
}

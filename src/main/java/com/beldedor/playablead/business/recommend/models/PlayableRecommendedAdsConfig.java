package com.beldedor.playablead.business.recommend.models;

import java.util.List;

/** The recommended-ads list as the server sends it; ttl in seconds. */
public class PlayableRecommendedAdsConfig {
    public long createTime;
    public int channelId;
    public int productId;
    public int logLevel;
    public int ttl;
    public List<PlayableRecommendedAd> ads;
}

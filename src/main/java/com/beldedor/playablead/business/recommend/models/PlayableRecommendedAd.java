package com.beldedor.playablead.business.recommend.models;

import com.beldedor.playablead.util.FileUtils2;

/** One entry of the recommended-ads list (hutui_ads). Compared by identity. */
public class PlayableRecommendedAd {
    public String adId;
    /** Resource type: 1 reward, 2 interstitial, 3 either. */
    public int adType;
    public int weight;
    public int adPlayTimes;
    /** adPlayTimes: the plays allowed per day. */
    public int maxPlayTimes;
    public String resourceUrl;
    public String resourceSize;
    public int playedTimes;
    public String adName;

    public String tempPath;
    public String resourcePath;
    public int configRetryTimes;

    /** The folder name of the unpacked package; the same as PlayableAdModel.resourceName for the same url. */
    public String getResourceName() {
        return FileUtils2.resourceNameOf(resourceUrl);
    }
}

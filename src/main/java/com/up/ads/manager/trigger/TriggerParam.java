/*
 * Holds one placement's display rules and decides whether an ad may show. There are three checks:
 * a minimum delay since SDK init, a number of attempts that must fail first, and a per-day cap.
 * The daily count is stored through SpHelper under a key built from the placement and the day.
 * canShow checks the rules in that order, and recordShow resets attempts and writes the
 * incremented count. getPlatform and getFallbackPlatform choose a platform by the number of the
 * upcoming show.
 */
package com.up.ads.manager.trigger;

import com.up.ads.UPAdsSdk;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.SpHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TriggerParam {
    // 尝试次数
    private int tryCount;
    // 间隔次数
    private int intervalTime;
    // 每日最大展示次数
    private int dailyShowTimes;
    // 展示次数
    private int showCount;

    /**
     * Minimum milliseconds since UPAdsSdk init before canShow can pass.
     */
    private long showTime;
    // 广告id
    private String placementId;

    // key: 每日展示次数， value: 顺序平台
    private Map<String, String> platforms = new ConcurrentHashMap<>();
    // key: 每日展示次数， value: 兜底顺序平台
    private Map<String, String> fallbackPlatforms = new ConcurrentHashMap<>();

    public TriggerParam(String placementId) {
        this.placementId = placementId;
    }

    /**
     * The day part counts whole days since the epoch in UTC, so the count restarts at UTC
     * midnight, not local midnight. For example, 1,700,000,000,000 ms gives 19675.
     */
    private String getDailyKey() {
        return placementId + "_shown_" + (System.currentTimeMillis() / (1000 * 60 * 60 * 24));
    }

    public long getShowTime() {
        return showTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setShowTime(long value) {
        this.showTime = value;
    }

    public void putPlatform(String key, String value) {
        platforms.put(key, value);
    }

    public void setDailyShowTimes(int dailyShowTimes) {
        this.dailyShowTimes = dailyShowTimes;
    }

    public void putFallbackPlatform(String key, String value) {
        fallbackPlatforms.put(key, value);
    }

    public boolean canShow() {
        boolean canShow = System.currentTimeMillis() - UPAdsSdk.getInitTimestamp() >= getShowTime();
        if (!canShow) {
            LogHelper.logInfo("TriggerParam showTime < " + showTime + "，没有达到延迟展示时间，return false");
            return false;
        }

        // With intervalTime 2, the first two calls fail while tryCount goes 0, 1, 2, and the third
        // call passes. Only recordShow resets tryCount, so later calls keep passing until a show
        // is recorded.
        if (intervalTime > 0) {
            LogHelper.logInfo("TriggerParam mTryCount is " + (tryCount + 1) + " mIntervalTime is " + intervalTime);
            if (tryCount < intervalTime) {
                LogHelper.logInfo("TriggerParam 没有达到间隔次数，return false");
                tryCount++;
                return false;
            }
        }

        // A cap of 0 or less turns off the daily limit and skips reading the stored count.
        if (dailyShowTimes > 0) {
            this.showCount = SpHelper.getInt(UPAdsSdk.getContext(), getDailyKey());
            LogHelper.logInfo("TriggerParam mShowCount is " + (showCount + 1) + " mDailyShowTimes is " + dailyShowTimes);
            if (dailyShowTimes != 0 && showCount >= dailyShowTimes) {
                LogHelper.logInfo("TriggerParam 超过每日最大显示次数，return false");
                return false;
            }
        }

        return true;
    }

    /**
     * Increments the in-memory count, then writes it under today's key. That count holds the value
     * last read by canShow, getPlatform or getFallbackPlatform.
     */
    public void recordShow() {
        this.tryCount = 0;
        this.showCount++;
        SpHelper.putInt(UPAdsSdk.getContext(), getDailyKey(), showCount);
    }

    /**
     * The key is the upcoming show number as a string: with 2 shows stored today the key is "3".
     * Returns null when no platform is mapped for that number.
     */
    public String getPlatform() {
        this.showCount = SpHelper.getInt(UPAdsSdk.getContext(), getDailyKey());
        LogHelper.logInfo("TriggerParam mShowCount is " + (showCount + 1));
        String platform = platforms.get(showCount + 1 + "");
        LogHelper.logInfo("TriggerParam platform is " + platform);
        return platform;
    }

    /**
     * Same numbering as getPlatform, looked up in the fallback map.
     */
    public String getFallbackPlatform() {
        this.showCount = SpHelper.getInt(UPAdsSdk.getContext(), getDailyKey());
        LogHelper.logInfo("TriggerParam mShowCount is " + (showCount + 1));
        String platform = fallbackPlatforms.get(showCount + 1 + "");
        LogHelper.logInfo("TriggerParam platform is " + platform);
        return platform;
    }
}

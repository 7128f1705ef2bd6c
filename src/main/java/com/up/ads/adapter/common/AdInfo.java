package com.up.ads.adapter.common;

import java.util.ArrayList;
import java.util.List;

/**
 * One in-house ad (cross promotion) from the settings' ad lists: its images, texts, click target,
 * trackers, draw weight and the files the resource downloader fetches (resUrl1..3; the image URLs
 * are among them, and the files are found in the cache under the URL's path).
 */
public class AdInfo {
    public String adId;
    public int weight;
    public String title;
    public String description;
    public String packageName;

    /** Images of the in-house interstitial. */
    public String playImageUrl;
    public String landscapeImageUrl;
    public String portraitImageUrl;

    /** Images of the single exit ad (landscape, portrait) and the icon of the list exit ad. */
    public String imgUrlH;
    public String imgUrlV;
    public String iconUrl;

    public String clickUrl;
    /** Click tracker URLs of the interstitial. */
    public List<String> clickTrackers = new ArrayList<>();
    /** Click tracker URL of the list exit ad. */
    public String trackUrl;
    /** Click tracker URL of the single exit ad. */
    public String clickTracking;

    /** Seconds before the interstitial's close button shows. */
    public long countdownSeconds;
    /** "left" puts the close button on the left. */
    public String closeGravity;
    /** 2: the whole image is clickable. */
    public int adType;

    public String resUrl1;
    public String resUrl2;
    public String resUrl3;
    public long resSize1;
    public long resSize2;
    public long resSize3;
    public String resMd51;
    public String resMd52;
    public String resMd53;

    @Override
    public String toString() {
        return "AdInfo{adId=" + adId + ", title=" + title + ", packageName=" + packageName
                + ", weight=" + weight + ", clickUrl=" + clickUrl + "}";
    }
}

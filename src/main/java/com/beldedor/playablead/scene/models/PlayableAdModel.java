package com.beldedor.playablead.scene.models;

import java.util.List;

/**
 * One playable ad of a config. ConfigParser fills the server's fields and their second names
 * (extraJson, validSeconds, fileSize, downloadUrl, resourceId, resourceName); the sessions fill the
 * paths and the load time; MetaDataModel.bind the request it belongs to.
 */
public class PlayableAdModel {
    public String scaleType;
    public int orientation;
    public String adId;
    public String adInfo;
    public String name;
    public String resourceUrl;
    public String resourceSize;
    public String packageName;
    public String platform;
    public String redirectUrl;
    public List<String> impressionLogUrls;
    public List<String> clickLogUrls;
    public int minTimes;
    public int maxTimes;
    public int rewardTimes;
    public int ttl;
    public BannerModel banner;
    public AudioModel backgroundMusic;
    public List<SceneModel> scenes;

    /** adInfo's JSON text. */
    public String extraJson;
    /** ttl, in seconds. */
    public int validSeconds;
    /** resourceSize. */
    public String fileSize;
    /** resourceUrl. */
    public String downloadUrl;
    /** The folder name of the unpacked resource package, derived from resourceUrl. */
    public String resourceId;
    /** The same folder name, as the recommend engine reads it. */
    public String resourceName;
    public String resourcePath;
    public String tempPath;
    public long loadTime;

    public int adType;
    public String affkey;
    public String userId;
    public String cpApId;
}

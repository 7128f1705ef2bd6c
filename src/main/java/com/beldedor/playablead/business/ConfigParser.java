/*
 * Turns server JSON text into model objects. parseMetaData builds a MetaDataModel whose
 * PlayableAdModel entries each get a banner, background music and scenes from the private helpers,
 * which in turn build drawn images, touchable areas and their gestures. parseRecommendedConfig
 * builds a PlayableRecommendedAdsConfig from a flat ad list through parseRecommendedAd. Required
 * keys are read with get* calls that throw when a key is absent or has the wrong type, and both
 * public parsers catch everything and return null instead of a partial model. stampCreateTime
 * writes the current time under createTime, which both parsers read as optional.
 */
package com.beldedor.playablead.business;

import android.text.TextUtils;

import com.beldedor.playablead.business.log.Logger;
import com.beldedor.playablead.business.recommend.models.PlayableRecommendedAd;
import com.beldedor.playablead.business.recommend.models.PlayableRecommendedAdsConfig;
import com.beldedor.playablead.scene.models.AudioModel;
import com.beldedor.playablead.scene.models.BannerModel;
import com.beldedor.playablead.scene.models.DrawnModel;
import com.beldedor.playablead.scene.models.GestureModel;
import com.beldedor.playablead.scene.models.MetaDataModel;
import com.beldedor.playablead.scene.models.PlayableAdModel;
import com.beldedor.playablead.scene.models.SceneModel;
import com.beldedor.playablead.scene.models.TouchableAreaModel;
import com.beldedor.playablead.util.FileUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {
    /**
     * Six keys are required and throw JSONException when absent; playedTimes falls back to 0 and
     * ad_name to an empty string. maxPlayTimes starts equal to adPlayTimes, so an ad with
     * ad_play_times 3 has both at 3.
     */
    private static PlayableRecommendedAd parseRecommendedAd(JSONObject adJson) throws JSONException {
        PlayableRecommendedAd ad = new PlayableRecommendedAd();

        ad.adId = adJson.getString("ad_id");
        ad.adType = adJson.getInt("ad_type");
        ad.weight = adJson.getInt("weight");
        ad.adPlayTimes = adJson.getInt("ad_play_times");
        ad.maxPlayTimes = ad.adPlayTimes;
        ad.resourceUrl = adJson.getString("resource_url");
        ad.resourceSize = adJson.getString("resource_size");
        ad.playedTimes = adJson.optInt("playedTimes");
        ad.adName = adJson.optString("ad_name");

        return ad;
    }

    /**
     * Returns an empty list, never null, for a null or empty array. Every scene key is required,
     * including the touchableArea and images arrays, so one incomplete scene makes the caller's
     * whole parse fail.
     */
    private static List<SceneModel> parseScenes(JSONArray scenesJson) throws JSONException {
        List<SceneModel> scenes = new ArrayList<>();
        if (null != scenesJson && scenesJson.length() > 0) {
            for (int i = 0; i < scenesJson.length(); i++) {
                JSONObject sceneJson = scenesJson.getJSONObject(i);
                SceneModel scene = new SceneModel();

                scene.identity = sceneJson.getInt("identity");
                scene.nextScene = sceneJson.getInt("nextScene");
                scene.loop = sceneJson.getBoolean("loop");
                scene.video = sceneJson.getString("video");
                scene.audio = sceneJson.getString("audio");
                scene.isBgmPlaying = sceneJson.getBoolean("isBgmPlaying");
                scene.isBannerShowing = sceneJson.getBoolean("isBannerShowing");
                scene.touchableAreas = parseTouchableAreas(sceneJson.getJSONArray("touchableArea"));
                scene.images = parseDrawnModels(sceneJson.getJSONArray("images"));

                scenes.add(scene);
            }
        }

        return scenes;
    }

    /**
     * Position and size are required doubles and name is required; scaleType defaults to 0 and
     * type to an empty string when absent.
     */
    private static List<DrawnModel> parseDrawnModels(JSONArray drawableJsons) throws JSONException {
        List<DrawnModel> drawables = new ArrayList<>();
        if (null != drawableJsons && drawableJsons.length() > 0) {
            for (int i = 0; i < drawableJsons.length(); i++) {
                DrawnModel drawable = new DrawnModel();

                JSONObject drawableJson = drawableJsons.getJSONObject(i);

                drawable.identity = drawableJson.getInt("identity");
                drawable.w = drawableJson.getDouble("w");
                drawable.h = drawableJson.getDouble("h");
                drawable.y = drawableJson.getDouble("y");
                drawable.x = drawableJson.getDouble("x");
                drawable.name = drawableJson.getString("name");
                drawable.scaleType = drawableJson.optInt("scaleType");
                drawable.type = drawableJson.optString("type");

                drawables.add(drawable);
            }
        }
        return drawables;
    }

    /**
     * Each area needs a gestures array, which may be empty; each gesture in it must carry an int
     * nextScene and an int type.
     */
    private static List<TouchableAreaModel> parseTouchableAreas(JSONArray touchableAreaJsons) throws JSONException {
        List<TouchableAreaModel> touchableAreas = new ArrayList<>();
        if (null != touchableAreaJsons && touchableAreaJsons.length() > 0) {
            for (int i = 0; i < touchableAreaJsons.length(); i++) {
                TouchableAreaModel touchableArea = new TouchableAreaModel();

                JSONObject areaJson = touchableAreaJsons.getJSONObject(i);

                touchableArea.identity = areaJson.getInt("identity");
                touchableArea.w = areaJson.getDouble("w");
                touchableArea.h = areaJson.getDouble("h");
                touchableArea.y = areaJson.getDouble("y");
                touchableArea.x = areaJson.getDouble("x");

                List<GestureModel> gestures = new ArrayList<>();
                JSONArray gestureJsons = areaJson.getJSONArray("gestures");
                if (null != gestureJsons && gestureJsons.length() > 0) {
                    for (int j = 0; j < gestureJsons.length(); j++) {
                        JSONObject gestureJson = gestureJsons.getJSONObject(j);
                        GestureModel gesture = new GestureModel();
                        gesture.nextScene = gestureJson.getInt("nextScene");
                        gesture.type = gestureJson.getInt("type");

                        gestures.add(gesture);
                    }
                }
                touchableArea.gestures = gestures;

                touchableAreas.add(touchableArea);
            }
        }

        return touchableAreas;
    }

    /**
     * Returns null when code is anything but 200. A present non-200 code stops at the first check,
     * and an absent code passes that check but then fails the required getInt read below, so
     * {"code":404} and {} both give null.
     */
    public static MetaDataModel parseMetaData(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("code") && jsonObject.optInt("code") != 200) {
                return null;
            }

            // Stays null when the ads array is empty, so metaData.ads is null rather than an empty
            // list in that case.
            List<PlayableAdModel> ads = null;
            MetaDataModel metaData = new MetaDataModel();

            metaData.createTime = jsonObject.optLong("createTime");
            metaData.logLevel = jsonObject.getInt("log_level");
            // logMode is filled as a copy of logLevel, so the two match after parsing; appId
            // likewise copies productId.
            metaData.logMode = metaData.logLevel;
            metaData.adType = jsonObject.getInt("adType");
            metaData.screenRadioH = jsonObject.getDouble("screenRadioH");
            metaData.screenRadioW = jsonObject.getDouble("screenRadioW");
            metaData.videoRadio = jsonObject.getDouble("videoRadio");
            metaData.code = jsonObject.getInt("code");
            metaData.productId = jsonObject.getInt("productId");
            metaData.appId = metaData.productId;
            metaData.channelId = jsonObject.getInt("channelId");
            metaData.version = jsonObject.getString("ver");

            // Required: a missing ads key throws and the whole parse returns null, while an empty
            // array is accepted.
            JSONArray jsonArray = jsonObject.getJSONArray("ads");
            if (null != jsonArray && jsonArray.length() > 0) {
                ads = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject playable = jsonArray.getJSONObject(i);
                    PlayableAdModel ad = new PlayableAdModel();
                    ad.scaleType = playable.getString("scaleType");
                    ad.orientation = playable.getInt("orientation");
                    ad.adId = playable.getString("adId");
                    JSONObject adInfo = playable.getJSONObject("adInfo");
                    // adInfo is required as an object and is kept as its JSON text; extraJson
                    // holds the same string.
                    ad.adInfo = (adInfo == null)?"":playable.getJSONObject("adInfo").toString();
                    ad.extraJson = ad.adInfo;
                    ad.name = playable.getString("name");
                    ad.resourceUrl = playable.optString("resourceUrl");
                    ad.downloadUrl = ad.resourceUrl;
                    // resourceUrl is optional and defaults to an empty string; resourceId and
                    // resourceName both get the value FileUtils2.resourceNameOf derives from it.
                    ad.resourceId = ad.resourceName = FileUtils2.resourceNameOf(ad.resourceUrl);
                    ad.resourceSize = playable.optString("resourceSize");
                    ad.fileSize = ad.resourceSize;
                    ad.packageName = playable.optString("packageName");

                    ad.platform = playable.getString("platform");
                    ad.redirectUrl = playable.getString("redirectUrl");

                    // impressionLogUrl may be an array or a single string. A non-empty array
                    // becomes a list of its strings; a plain non-empty string, for which
                    // optJSONArray returns null, becomes a one-item list; an empty array, an empty
                    // string or an absent key leave impressionLogUrls unset. For example
                    // "impressionLogUrl":"u" gives [u].
                    JSONArray impressionLogUrlJsonArray = playable.optJSONArray("impressionLogUrl");
                    if (null != impressionLogUrlJsonArray && impressionLogUrlJsonArray.length() > 0) {
                        List<String> impressionLogUrls = new ArrayList<>();
                        for (int j = 0; j < impressionLogUrlJsonArray.length(); j++) {
                            impressionLogUrls.add(impressionLogUrlJsonArray.getString(j));
                        }
                        ad.impressionLogUrls = impressionLogUrls;
                    }
                    if (null == impressionLogUrlJsonArray) {
                        String impressionLogUrl = playable.optString("impressionLogUrl");
                        if (!TextUtils.isEmpty(impressionLogUrl)) {
                            ad.impressionLogUrls = new ArrayList<>();
                            ad.impressionLogUrls.add(impressionLogUrl);
                        }
                    }

                    // Same array-or-string handling as impressionLogUrl, filling clickLogUrls.
                    JSONArray clickLogUrlJsonArray = playable.optJSONArray("clickLogUrl");
                    if (null != clickLogUrlJsonArray && clickLogUrlJsonArray.length() > 0) {
                        List<String> clickLogUrls = new ArrayList<>();
                        for (int j = 0; j < clickLogUrlJsonArray.length(); j++) {
                            clickLogUrls.add(clickLogUrlJsonArray.getString(j));
                        }
                        ad.clickLogUrls = clickLogUrls;
                    }
                    if (null == clickLogUrlJsonArray) {
                        String clickUrl = playable.optString("clickLogUrl");
                        if (!TextUtils.isEmpty(clickUrl)) {
                            ad.clickLogUrls = new ArrayList<>();
                            ad.clickLogUrls.add(clickUrl);
                        }
                    }

                    ad.minTimes = playable.getInt("minTimes");
                    ad.maxTimes = playable.getInt("maxTimes");
                    ad.rewardTimes = playable.getInt("rewardTimes");

                    // An absent or zero ttl becomes 7200: a missing key reads as 0 and is
                    // replaced. Other values, negatives included, are kept, and validSeconds
                    // copies the result.
                    ad.ttl = playable.optInt("ttl");
                    if (0 == ad.ttl) {
                        ad.ttl = 7200;
                    }
                    ad.validSeconds = ad.ttl;
                    // The createTime default is applied only inside this loop, so text with no
                    // createTime and an empty ads array keeps createTime at 0.
                    if (0 == metaData.createTime) {
                        metaData.createTime = System.currentTimeMillis();
                    }

                    BannerModel banner = new BannerModel();
                    // banner, with its images and touchableArea arrays, is required; any of them
                    // missing fails the whole parse.
                    JSONObject bannerJson = playable.getJSONObject("banner");
                    banner.images = parseDrawnModels(bannerJson.getJSONArray("images"));
                    banner.touchableAreas = parseTouchableAreas(bannerJson.getJSONArray("touchableArea"));
                    ad.banner = banner;

                    // backgroundMusic is required as an object, since getJSONObject throws when it
                    // is absent, and its loop, source and sourceId fields are all required.
                    JSONObject bgmJson = playable.getJSONObject("backgroundMusic");
                    if (null != bgmJson) {
                        AudioModel audio = new AudioModel();
                        audio.loop = bgmJson.getInt("loop");
                        audio.source = bgmJson.getString("source");
                        audio.sourceId = bgmJson.getInt("sourceId");
                        ad.backgroundMusic = audio;
                    }

                    ad.scenes = parseScenes(playable.getJSONArray("scenes"));

                    ads.add(ad);
                }
            }

            metaData.ads = ads;
            return metaData;
        } catch (Throwable e) {
            Logger.log("MetaDataModel Parse Fail, text: " + content, true);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike parseMetaData, code is not read after the first check, so text without code is
     * accepted. ttl and createTime get their defaults at config level whether or not there are
     * ads, and ads is always a list, empty when the array is empty. A missing ads key or any
     * failing ad returns null.
     */
    public static PlayableRecommendedAdsConfig parseRecommendedConfig(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("code") && jsonObject.optInt("code") != 200) {
                return null;
            }

            ArrayList<PlayableRecommendedAd> ads = new ArrayList<>();
            PlayableRecommendedAdsConfig metaData = new PlayableRecommendedAdsConfig();

            metaData.createTime = jsonObject.optLong("createTime");
            metaData.channelId = jsonObject.getInt("channelId");
            metaData.productId = jsonObject.getInt("productId");
            metaData.logLevel = jsonObject.getInt("log_level");
            metaData.ttl = jsonObject.optInt("ttl");
            if (0 == metaData.ttl) {
                metaData.ttl = 7200;
            }
            if (0 == metaData.createTime) {
                metaData.createTime = System.currentTimeMillis();
            }

            JSONArray jsonArray = jsonObject.getJSONArray("ads");
            if (null != jsonArray && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ads.add(parseRecommendedAd(jsonArray.getJSONObject(i)));
                }
            }

            metaData.ads = ads;
            return metaData;
        } catch (Throwable e) {
            Logger.log("RecommendedAdsConfig Parse Fail, text: " + content, true);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds or overwrites createTime with the current epoch milliseconds and returns the
     * re-serialized text, or null when content is not a JSON object. Because both parsers read
     * createTime with optLong, stamped text keeps this time instead of getting the parse-time
     * default.
     */
    public static String stampCreateTime(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            jsonObject.put("createTime", System.currentTimeMillis());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}

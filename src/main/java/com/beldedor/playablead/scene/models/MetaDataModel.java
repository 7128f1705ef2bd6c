package com.beldedor.playablead.scene.models;

import java.util.List;

/** A playable ad config as the server sends it. */
public class MetaDataModel {
    public long createTime;
    public int logLevel;
    /** logLevel; 2 turns the SDK's debug log on. */
    public int logMode;
    public int adType;
    public double screenRadioH;
    public double screenRadioW;
    public double videoRadio;
    public int code;
    public int productId;
    /** productId. */
    public int appId;
    public int channelId;
    public String version;
    public List<PlayableAdModel> ads;

    public String affkey;
    public String userId;
    public String cpApId;

    /** Ties the config and each of its ads to the placement, ad object, ad type and cpApId that asked for it. */
    public void bind(String affkey, String userId, int adType, String cpApId) {
        this.affkey = affkey;
        this.userId = userId;
        this.cpApId = cpApId;
        if (ads != null) {
            for (PlayableAdModel ad : ads) {
                ad.affkey = affkey;
                ad.userId = userId;
                ad.adType = adType;
                ad.cpApId = cpApId;
            }
        }
    }

    public void bindRequest(String affkey, String userId, int adType, String cpApId) {
        bind(affkey, userId, adType, cpApId);
    }
}

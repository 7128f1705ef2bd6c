package com.beldedor.playablead.business.recommend.models;

/** A request for a recommended ad: the asking ad object, the play type (3 reward, 4 interstitial). */
public class AdRequest {
    public String userId;
    public int adType;
    public boolean needCallback;
}

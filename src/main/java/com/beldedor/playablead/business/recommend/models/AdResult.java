package com.beldedor.playablead.business.recommend.models;

import com.beldedor.playablead.scene.models.PlayableAdModel;

/** The answer to an AdRequest: the chosen ad and its model, or no model when it failed. */
public class AdResult {
    public String adId;
    public String userId;
    public PlayableAdModel adModel;
    public boolean needCallback;
}

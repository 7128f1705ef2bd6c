package com.up.ads.manager.config;

import com.up.ads.adapter.common.AdType;

import org.json.JSONObject;

/**
 * A placement tied to a scene of the game; "boot" is the start-up scene, which loads at once.
 */
public class SceneConfigItem extends AdConfigItem {
    protected String scene = "";

    @Override
    protected void parse(AdType type, JSONObject json) {
        super.parse(type, json);
        scene = json.optString("scene", "");
    }

    public String getScene() {
        return scene;
    }
}

/*
 * Builds a plain-text report of the mediation's adapters of one ad type and shows it in a
 * scrolling TextView. The intent extra picks the type: only the exact string "reward" selects
 * reward videos, and anything else, including a missing extra, selects interstitials. describe
 * reads the SDK flags and the load manager's adapter map when it is called, so the screen shows a
 * snapshot taken once in onCreate.
 */
package com.up.ads.wrapper.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.load.LoadManager;

/**
 * The debug screen: the placements of one ad type from the online config and, for each network,
 * whether its ad is loaded and valid.
 */
public class UPAdsDebugActivity extends Activity {
    public static final String EXTRA_AD_TYPE = "ad_type";
    public static final String TYPE_REWARD = "reward";
    public static final String TYPE_INTERSTITIAL = "interstitial";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // String.equals on the constant tolerates a null extra, which then counts as interstitial.
        boolean reward = TYPE_REWARD.equals(getIntent().getStringExtra(EXTRA_AD_TYPE));
        TextView text = new TextView(this);
        text.setText(describe(reward ? AdType.REWARDVIDEO : AdType.INTERSTITIAL));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    /** One line per network of the type's placements: platform, unique key, loaded/valid. */
    public static String describe(AdType type) {
        StringBuilder sb = new StringBuilder();
        Context context = UPAdsSdk.getContext();
        sb.append("SDK inited: ").append(UPAdsSdk.isInited()).append(", config: ")
                .append(OnlineConfig.getInstance().hasConfig()).append('\n');
        // Each key is looked up again through getAdapter. Null adapters, adapters without a config
        // and adapters of another type are skipped.
        for (String key : LoadManager.getInstance().getAdapterMap().keySet()) {
            BaseAdAdapter adapter = LoadManager.getInstance().getAdapter(key);
            if (adapter == null || adapter.getAdConfig() == null || adapter.getAdConfig().type != type) {
                continue;
            }
            AdConfig2 config = adapter.getAdConfig();
            // A line reads like "platform  key  ready", and the status is isValid at the moment of
            // the call.
            sb.append(config.platform).append("  ").append(key).append("  ")
                    .append(adapter.isValid() ? "ready" : "not ready").append('\n');
        }
        // A missing context is noted after the adapter lines rather than stopping the report.
        if (context == null) {
            sb.append("no context\n");
        }
        return sb.toString();
    }
}

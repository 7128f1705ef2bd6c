package com.up.ads.wrapper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.up.ads.tool.Helper;

/**
 * The daily message after an interstitial closes, telling the player how to remove the ads.
 */
public class UPInterstitialDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Helper.getResId(this, "layout", "ad_activity_interstitial_dialog"));
        findViewById(Helper.getResId(this, "id", "ad_interstitial_dialog_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

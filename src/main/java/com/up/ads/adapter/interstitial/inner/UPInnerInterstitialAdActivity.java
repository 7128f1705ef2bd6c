/*
 * Full-screen activity that renders the ad chosen by InnerInterstitialAd. onCreate finds the ad
 * instance from the "name" extra and copies its countdown, close-button side and ad type. It then
 * builds the views, starts the countdown, and fires the show callback and a show tracking event.
 * The close button stays hidden behind a number counting down to zero, and the back key is ignored
 * while the count runs. Tapping the play button, or the whole image when adType is 2, opens the
 * click URL and fires the click trackers, the listener's onClick and a click tracking event. The
 * layout is rebuilt on each configuration change, so the image matches the new orientation.
 */
package com.up.ads.adapter.interstitial.inner;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.up.ads.adapter.common.AdInfo;
import com.up.ads.request.TrackerRequest;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.TrackingHelper;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UPInnerInterstitialAdActivity extends Activity implements View.OnClickListener {
    private ImageView closeButton, playButton;
    private ImageView adImage;
    private TextView closeText;
    private AdInfo adData;
    /**
     * Seconds left before the close button appears. It starts at the ad's countdownSeconds, stays
     * 0 when there is no ad data, and is lowered by one on each tick.
     */
    private long countdown;
    private InnerInterstitialAd adInfo;
    private int adType;


    private InnerAdListener callback;

    /**
     * True while the countdown is running; onBackPressed closes the activity only when this is
     * false.
     */
    private boolean closeEnabled;

    private String closeGravity;
    private String affJson;
    private String placement;
    private String requestId;

    /**
     * Each tick re-schedules itself through Helper.runOnMainThread with 1000 until the count ends.
     * With countdown 3, initViews shows "3", and the ticks show "2" and then "1". The third tick
     * reaches 0, hides the text, shows the close button and clears closeEnabled.
     */
    private void startCountdown() {
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    countdown = countdown - 1;
                    boolean done = countdown <= 0;
                    if (!done) {
                        closeEnabled = true;
                        closeText.setText("" + countdown);
                        startCountdown();
                    } else {
                        closeEnabled = false;
                        closeText.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable e) {
                    LogHelper.error(e.getMessage());
                    TrackingHelper.build().error("UPInnerInterstitialAdActivity autoClose: " + e.getMessage());
                }
            }
        }, 1000);
    }

    /**
     * Layout and view ids are resolved by name through Helper.getResId. Any failure here, such as
     * a missing view or a null closeGravity, is logged and the activity finishes.
     */
    private void initViews() {
        try {
            setContentView(Helper.getResId(this, "layout", "ad_activity_inner"));
            closeButton = (ImageView) findViewById(Helper.getResId(this, "id", "ad_inner_close"));
            closeText = (TextView) findViewById(Helper.getResId(this, "id", "ad_inner_close_text"));
            adImage = (ImageView) findViewById(Helper.getResId(this, "id", "ad_inner_image"));
            playButton = (ImageView) findViewById(Helper.getResId(this, "id", "ad_inner_play"));

            closeButton.setOnClickListener(this);

            playButton.setOnClickListener(this);
            // Only ad type 2 makes the whole image clickable; for the other types only the play
            // button reacts.
            if (adType == 2) {
                adImage.setOnClickListener(this);
            }

            playButton.setImageBitmap(BitmapFactory.decodeFile(adInfo.getImagePath()));

            // An orientation of "l" selects the landscape image; any other value selects the
            // portrait one.
            if (DeviceInfoHelper.getOrientation(this).equals("l")) {
                adImage.setImageBitmap(BitmapFactory.decodeFile(adInfo.getLandscapeImagePath()));
            } else {
                adImage.setImageBitmap(BitmapFactory.decodeFile(adInfo.getPortraitImagePath()));
            }

            // Moves both the close button and its countdown text to the left edge; any other
            // gravity keeps the layout's right alignment.
            if (closeGravity.equals("left")) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                closeButton.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) closeText.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                closeText.setLayoutParams(layoutParams);
            }

            // Because onConfigurationChanged also runs this, it shows the current remaining count
            // rather than the starting one: the text while above zero, the button otherwise.
            boolean done = countdown <= 0;
            if (!done) {
                closeText.setText("" + countdown);
                closeText.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
            } else {
                closeText.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            }

        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("UPInnerInterstitialAdActivity layout: " + e.getMessage());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed during the countdown; after it, the back key behaves like the close
        // button.
        if (!closeEnabled) {
            if (callback != null) {
                callback.onClose();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Closing notifies the listener before finishing, so the listener's onClose fires exactly
        // once per close tap.
        if (id == Helper.getResId(this, "id", "ad_inner_close") ) {
            if (callback != null) {
                callback.onClose();
            }
            finish();
        }

        // The play button and the image share one click path.
        if (id == Helper.getResId(this, "id", "ad_inner_play")
                || id == Helper.getResId(this, "id", "ad_inner_image")) {

            if (adData != null) {
                // ACTION_VIEW hands clickUrl to whatever app handles that URI; the click trackers
                // are sent only after startActivity returns without throwing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.clickUrl));
                startActivity(intent);
                if (adData.clickTrackers != null) {
                    TrackerRequest.send(adData.clickTrackers);
                }
            }
            if (callback != null) {
                callback.onClick();
            }

            // Click tracking errors are swallowed, so a failed log never affects the click that
            // already happened.
            try {
                HashMap<String, String> param = new HashMap<>();
                if (affJson != null) {
                    // affJson is URL-encoded as UTF-8 before being sent as a tracking parameter;
                    // when it is null the key is left out.
                    param.put("__aff_info", URLEncoder.encode(affJson, "UTF-8"));
                }
                param.put("__ad_id", placement);
                param.put("__click_pkg", adData.packageName);
                param.put("__req_id",requestId);
                TrackingHelper.build().setKey("_NEW_INNER_CLICK").addParams(param).log();
            }catch (Throwable t){

            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before the layout is inflated in initViews.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            String name = getIntent().getStringExtra("name");
            placement = getIntent().getStringExtra("placement");
            affJson = getIntent().getStringExtra("affJson");
            requestId = getIntent().getStringExtra("requestId");
            LogHelper.logInfo("互推插屏广告，配置" + countdown + "s后自动关闭");

            adInfo = InnerInterstitialAd.findAd(name);
            // An unknown or released key is turned into an exception, so the catch below logs it
            // and finishes.
            if (adInfo == null) {
                throw new IllegalArgumentException("adinfo is null");
            }
            callback = adInfo.getListener();
            adData = adInfo.getCurrentAd();

            if (adData != null) {
                countdown = adData.countdownSeconds;
                closeGravity = adData.closeGravity;
                adType = adData.adType;
            }

            initViews();


            // The flag and the ticking start only for a positive countdown; with 0 the close
            // button is shown at once and back works.
            boolean done = countdown <= 0;
            if (!done) {
                closeEnabled = true;
                startCountdown();
            }

            if (callback != null) {
                callback.onShow();
            }

            //展示打点
            JSONArray jsonArray = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("__show_pkg", adData.packageName);
            object.put("__show_order", 1);
            jsonArray.put(object);

            HashMap<String, String> param = new HashMap<>();
            if (affJson != null) {
                param.put("__aff_info", URLEncoder.encode(affJson, "UTF-8"));
            }
            param.put("__ad_id", placement);
            param.put("__show_offer", jsonArray.toString());
            param.put("__req_id",requestId);
            TrackingHelper.build().setKey("_NEW_INNER_SHOW").addParams(param).log();

        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("UPInnerInterstitialAdActivity onCreate: " + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

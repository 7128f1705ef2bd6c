/*
 * Shows a full-screen exit dialog listing the ads of one show. onCreate reads the name and options
 * from the intent and fetches the matching InnerListExitAd through getInstance, taking its
 * listener, ad list and bitmaps. It then builds the views, calls onShow and logs a show event with
 * each package and its 1-based order. Confirm, cancel and close each call the matching listener
 * method and finish; back counts as cancel. The more button opens UPAppsAdsActivity and leaves the
 * dialog open. onDestroy passes on to the listener when one is set.
 */
package com.up.ads.adapter.exit.inner.list;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.up.ads.adapter.common.AdInfo;
import com.up.ads.adapter.exit.inner.ExitAdListener;
import com.up.ads.adapter.exit.inner.UPAppsAdsActivity;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.TrackingHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UPInnerListExitAdActivity extends Activity implements View.OnClickListener {
    private String requestId;
    private String placement;
    /**
     * Null when getInstance finds nothing; the fields below then keep their empty defaults and the
     * dialog shows no ads.
     */
    private InnerListExitAd adLoader;
    private ArrayList<AdInfo> adInfos = new ArrayList<>();
    private Map<String, Bitmap> bitmaps = new HashMap<>();
    private ExitAdListener exitListener;
    private boolean showMore = false;
    private String affJson;
    private ListView listView;
    private Button yesButton, cancelButton, moreButton;
    private ImageView closeButton;

    /**
     * Builds the layout and a new adapter from the current fields; it runs from onCreate after the
     * fields are filled and again on each configuration change.
     */
    private void initViews() {
        try {
            setContentView(Helper.getResId(this, "layout", "ad_activity_exit_list"));

            closeButton = (ImageView) findViewById(Helper.getResId(this, "id", "ad_inner_exit_list_close"));
            listView = (ListView) findViewById(Helper.getResId(this, "id", "ad_inner_exit_list_list"));
            moreButton = (Button) findViewById(Helper.getResId(this, "id", "ad_inner_exit_list_button_more"));
            yesButton = (Button) findViewById(Helper.getResId(this, "id", "ad_inner_exit_list_button_yes"));
            cancelButton = (Button) findViewById(Helper.getResId(this, "id", "ad_inner_exit_list_button_cancel"));

            closeButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            yesButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            ListExitAdapter listAdapter = new ListExitAdapter(this, adInfos);
            listAdapter.setBitmaps(bitmaps);
            listAdapter.setListener(exitListener);
            listAdapter.setAffJson(affJson);
            listAdapter.setPlacement(placement);
            listView.setAdapter(listAdapter);

            // INVISIBLE rather than GONE keeps the button's space in the layout.
            if (!showMore) {
                moreButton.setVisibility(View.INVISIBLE);
            } else {
                moreButton.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("UPInnerListExitAdActivity layout: " + e.getMessage());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is reported as a cancel before the default handling closes the activity.
        if (exitListener != null) {
            exitListener.onCancel();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_list_button_more")) {
            Intent intent = new Intent(this, UPAppsAdsActivity.class);
            // The dialog is not finished here, so coming back from the apps page shows the same
            // list again.
            startActivity(intent);
            if (exitListener != null) {
                exitListener.onMore();
            }
        } else if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_list_button_yes")) {
            if (exitListener != null) {
                exitListener.onConfirm();
            }

            finish();
        } else if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_list_button_cancel") || v.getId() == Helper.getResId(this, "id", "ad_inner_exit_list_close")) {
            if (exitListener != null) {
                exitListener.onCancel();
            }

            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When the activity handles a configuration change itself instead of being recreated, only
        // the views are rebuilt and the data fields are kept.
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before initViews sets the content view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            String name = getIntent().getStringExtra("name");
            // showMore is false when the extra is missing.
            showMore = getIntent().getBooleanExtra("showMore", false);
            affJson = getIntent().getStringExtra("affJson");
            placement = getIntent().getStringExtra("placement");
            requestId = getIntent().getStringExtra("requestId");
            LogHelper.logInfo("退出列表广告，是否显示更多按钮：" + showMore);

            adLoader = InnerListExitAd.getInstance(name);
            if (adLoader != null) {
                exitListener = adLoader.getListener();
                // The list of the show that opened this dialog: the loader's reload after the show
                // does not change it.
                adInfos = adLoader.getDisplayAds();
                bitmaps = adLoader.getBitmaps();
            }

            // initViews must run after the fields are filled, since the adapter takes adInfos,
            // bitmaps, listener, affJson and placement as they are then.
            initViews();

            if (exitListener != null) {
                exitListener.onShow();
            }

            JSONArray showOffer = new JSONArray();
            // Two ads with packages a and b give
            // [{"__show_pkg":"a","__show_order":1},{"__show_pkg":"b","__show_order":2}].
            for (int i = 0; i < adInfos.size(); i++) {
                AdInfo adInfo = adInfos.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("__show_pkg", adInfo.packageName);
                jsonObject.put("__show_order", (i+1));
                showOffer.put(jsonObject);
            }
            LogHelper.logInfo("退出列表广告，显示的广告顺序：" + showOffer);

            Map<String, String> extras = new HashMap<>();
            if (affJson != null)
                extras.put("__aff_info", URLEncoder.encode(affJson, "UTF-8"));
            extras.put("__ad_id", placement);
            extras.put("__show_offer", showOffer.toString());
            // requestId is the value passed to InnerListExitAd.show; it goes into the show event
            // only, not the click event.
            extras.put("__req_id", requestId);
            TrackingHelper.build().setKey("_NEW_INNER_SHOW").addParams(extras).log();
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("UPInnerListExitAdActivity onCreate: " + e.getMessage());
            // Finishing after an error still reaches onDestroy, so a listener that was already set
            // gets its onDestroy call.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (exitListener != null) {
            exitListener.onDestroy();
        }
    }
}

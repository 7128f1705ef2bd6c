/*
 * Places banner views over the game activity and reports their display, click and removal to the
 * game. Three maps keyed by the game's banner id share the state: the UPBannerAd, the FrameLayout
 * that holds its view, and the last position asked for. All view work is posted through
 * Helper.runOnMainThread. showBanner creates or reuses both the ad and the holder, hideBanner and
 * onApplicationFocus only toggle visibility, and removeBanner is the only path that clears the
 * maps and destroys the ad.
 */
package com.up.ads.unity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.up.ads.UPBannerAd;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.wrapper.banner.UPBannerAdListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Banners for the Unity bridge: one UPBannerAd per game banner id, put over the game at the top
 * (0) or the bottom (1) of the screen.
 */
public class UPAdSDKUnityBannerImpl extends BaseUnityImpl {
    public static final String FUNCTION_BANNER_SHOW = "banner_didshow";
    public static final String FUNCTION_BANNER_CLICK = "banner_didclick";
    public static final String FUNCTION_BANNER_REMOVE = "banner_didremove";
    public static final int POSITION_TOP = 0;
    public static final int POSITION_BOTTOM = 1;

    private static final UPAdSDKUnityBannerImpl sInstance = new UPAdSDKUnityBannerImpl();

    /** Whether the game is in the foreground; banners show only then. */
    public boolean isAppFocus = true;

    /**
     * Read only when showBanner places a top banner, so a change takes effect on the next
     * showBanner call.
     */
    private int topPadding;
    private final Map<String, UPBannerAd> banners = new ConcurrentHashMap<>();
    private final Map<String, FrameLayout> holders = new ConcurrentHashMap<>();
    private final Map<String, Integer> positions = new ConcurrentHashMap<>();

    public static UPAdSDKUnityBannerImpl getInstance() {
        return sInstance;
    }

    /** Pixels between the top of the screen and a top banner. */
    public void setTopBannerTopPadding(int padding) {
        this.topPadding = padding;
    }

    public void showBanner(final String appid, final int position) {
        // The activity is captured now, so the posted work uses the one that was current at the
        // time of the call.
        final Activity activity = gameActivity;
        if (activity == null || appid == null) {
            LogHelper.logDebugError("showBanner: no game activity or banner id");
            return;
        }
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UPBannerAd banner = banners.get(appid);
                if (banner == null) {
                    banner = new UPBannerAd(activity, appid);
                    banner.setUpBannerAdListener(new UPBannerAdListener() {
                        @Override
                        public void onDisplayed() {
                            send(FUNCTION_BANNER_SHOW, "banner displayed", appid);
                        }

                        @Override
                        public void onClicked() {
                            send(FUNCTION_BANNER_CLICK, "banner clicked", appid);
                        }
                    });
                    banners.put(appid, banner);
                }
                FrameLayout holder = holders.get(appid);
                if (holder == null) {
                    holder = new FrameLayout(activity);
                    View view = banner.getBannerView();
                    // An Android view can have only one parent, so it is detached from any
                    // previous one before it goes into the new holder.
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    holder.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The holder is added with FrameLayout.LayoutParams, which the cast below
                    // relies on when it changes gravity and margin.
                    activity.addContentView(holder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    holders.put(appid, holder);
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.getLayoutParams();
                // Any position other than 0 counts as bottom. Example: showBanner("b1", 0) with a
                // top padding of 40 gives TOP | CENTER_HORIZONTAL and a 40-pixel top margin; a
                // later showBanner("b1", 1) moves the same holder to the bottom with no margin.
                params.gravity = (position == POSITION_TOP ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
                params.topMargin = position == POSITION_TOP ? topPadding : 0;
                holder.setLayoutParams(params);
                positions.put(appid, position);
                // The banner is marked shown even while the game is out of focus, so a later
                // onApplicationFocus(true) reveals it.
                banner.setBannerHide(false);
                holder.setVisibility(isAppFocus ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** Hides the banners shown at the position (0 top, 1 bottom). */
    public void hideBanner(final int position) {
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, Integer> e : positions.entrySet()) {
                    // Every banner last shown at this position is hidden, but it stays in the maps
                    // so a later showBanner can reuse it without building a new ad.
                    if (e.getValue() == position) {
                        FrameLayout holder = holders.get(e.getKey());
                        if (holder != null) {
                            holder.setVisibility(View.GONE);
                        }
                        UPBannerAd banner = banners.get(e.getKey());
                        if (banner != null) {
                            banner.setBannerHide(true);
                        }
                    }
                }
            }
        });
    }

    public void removeBanner(final String appid) {
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout holder = holders.remove(appid);
                if (holder != null && holder.getParent() instanceof ViewGroup) {
                    ((ViewGroup) holder.getParent()).removeView(holder);
                }
                UPBannerAd banner = banners.remove(appid);
                positions.remove(appid);
                if (banner != null) {
                    banner.destroy();
                    // The removal event goes to the game only when a banner existed for the id.
                    send(FUNCTION_BANNER_REMOVE, "banner removed", appid);
                }
            }
        });
    }

    /** The game gained or lost focus: shown banners follow. */
    public void onApplicationFocus(final boolean focus) {
        // The flag is set at once on the caller's thread, so a showBanner posted afterwards
        // already uses it. Existing holders change only when the posted work runs.
        isAppFocus = focus;
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, FrameLayout> e : holders.entrySet()) {
                    UPBannerAd banner = banners.get(e.getKey());
                    // A holder with no banner, or one hidden by hideBanner, stays gone even when
                    // focus returns.
                    boolean hidden = banner == null || banner.isBannerHidden();
                    e.getValue().setVisibility(focus && !hidden ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}

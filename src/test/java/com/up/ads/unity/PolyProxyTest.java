/*
 * Boots the game through start.Start.launch with storage permissions granted, while the local
 * server serves an ads config of three placements, then calls PolyProxy's static methods in the
 * order a game script would and waits for each callback name with await. heard() at the end must
 * equal the whole ordered list of messages, so an extra, missing or reordered callback fails the
 * test. Last, it inspects the banner's holder view in the activity's content frame for its
 * gravity, top margin, hiding and removal.
 */
package com.up.ads.unity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lannoria.basic.GameActivity;
import com.up.ads.UPAdsSdk;
import com.up.ads.manager.config.OnlineConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import localserver.AnalyticsRoutes;
import localserver.LocalServer;

import static com.up.ads.AdsHost.await;
import static com.up.ads.AdsHost.heard;
import static com.up.ads.AdsHost.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Unity ad bridge as the game's C# calls it on the started GameActivity: init by zone, the EU
 * check, a rewarded video, an interstitial and a banner, each answered through UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class PolyProxyTest {

    @Test
    public void bridgeInitsByZoneAndPlaysAdsBackToUnity() throws Exception {
        // Set before the server and the game start, so the watch and show times (in ms) are
        // already in place when the ads run.
        System.setProperty("standin.watch.ms", "1500");
        System.setProperty("standin.show.ms", "1000");
        LocalServer server = LocalServer.start();
        // Single quotes are turned into double quotes to make valid JSON; the placement ids must
        // match the ones passed to PolyProxy below.
        server.store.put("ads.config", ("{'ttl':3600,'placements':["
                + "{'ad_type':'REWARDVIDEO','placement_id':'rewarded_video','min_watch_time':1,'networks':[{'platform':'admob','adUnitId':'rv-a'}]},"
                + "{'ad_type':'INTERSTITIAL','placement_id':'inter_main','min_delay':0,'max_delay':100,'networks':[{'platform':'admob','slotId':'im-a','adUnitId':'im-a'}]},"
                + "{'ad_type':'BANNER','placement_id':'banner_main','init_number':1,'timer_interval':30,'networks':[{'platform':'admob','slotId':'bm-a','adUnitId':'bm-a'}]}"
                + "]}").replace('\'', '"'));
        server.store.put(AnalyticsRoutes.KEY_IS_EU, true);
        // Passing true grants the storage permissions the login screen asks for; get() returns the
        // started GameActivity.
        GameActivity game = start.Start.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true).get();

        // zone 1 is the domestic one
        assertFalse(UPAdsSdk.isInited());
        // The returned text is compared exactly, spelling included.
        assertEquals("---- unity iniAndroidSDK(1) Susscess-----", PolyProxy.iniSDKByZone("UPAds", "OnAdsMessage", 1));
        assertTrue(UPAdsSdk.isInited());
        // Zone 1 must leave sIsIpForeign false.
        assertFalse(UPAdsSdk.sIsIpForeign);
        // Ads are requested only after the online config has loaded.
        assertTrue(run(() -> OnlineConfig.getInstance().hasConfig(), 5000));

        PolyProxy.isEuropeanUnionUser("Other", "Ignored");
        await("user_is_european_union", 5000);

        PolyProxy.setRewardVideoLoadCallback();
        await("reward_didloadsuccess", 20000);
        // Readiness is checked after the load callback has been heard.
        assertTrue(PolyProxy.isRewardReady());
        PolyProxy.showRewardVideo("cp_reward");
        await("reward_didclose", 20000);

        PolyProxy.setInterstitialCallbackAt("inter_main");
        await("interstitial_didloadsuccess", 20000);
        assertTrue(PolyProxy.isInterstitialReady("inter_main"));
        PolyProxy.showInterstitial("inter_main");
        await("interstitial_didclose", 20000);

        // The padding is set before the banner is shown, so the holder's top margin below is 12.
        PolyProxy.setTopBannerTopPadding(12);
        PolyProxy.showTopBanner("banner_main");
        await("banner_didshow", 20000);
        List<String> heard = heard();
        assertEquals("[user_is_european_union|finished|, reward_didloadsuccess|video loaded|,"
                + " reward_didopen|video displayed|cp_reward, reward_didgivensuccess|video reward|cp_reward,"
                + " reward_didclose|video closed|cp_reward, interstitial_didloadsuccess|interstitial loaded|inter_main,"
                + " interstitial_didshow|interstitial displayed|inter_main, interstitial_didclose|interstitial closed|inter_main,"
                + " banner_didshow|banner displayed|banner_main]", heard.toString());

        // the banner sits over the game at the top, below the padding; hide and remove follow the game
        FrameLayout content = game.findViewById(android.R.id.content);
        // The banner holder is the last child added to the content frame.
        View holder = content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.getLayoutParams();
        // Only the vertical bits are compared, because the gravity may also carry horizontal ones.
        assertEquals(Gravity.TOP, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(12, params.topMargin);
        assertEquals(View.VISIBLE, holder.getVisibility());
        PolyProxy.hideTopBanner();
        // run's result is ignored; the assertEquals that follows enforces GONE.
        run(() -> holder.getVisibility() == View.GONE, 200);
        assertEquals(View.GONE, holder.getVisibility());
        PolyProxy.removeBanner("banner_main");
        await("banner_didremove", 200);
        // Removal detaches the holder from the content frame entirely.
        assertTrue(holder.getParent() == null);
    }
}

package com.up.ads.unity;

import android.content.Intent;
import android.os.Looper;

import com.lannoria.basic.GameActivity;
import com.unity3d.player.UnityPlayer;
import com.up.ads.UPAdsSdk;
import com.up.ads.manager.config.OnlineConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.AnalyticsRoutes;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Unity ad bridge as the game's C# calls it on the started GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class PolyProxyTest {
    static final String CONFIG = ("{'ttl':3600,'placements':["
            + "{'ad_type':'REWARDVIDEO','placement_id':'rewarded_video','min_watch_time':1,'networks':[{'platform':'admob','adUnitId':'rv-a'}]},"
            + "{'ad_type':'INTERSTITIAL','placement_id':'inter_main','min_delay':0,'max_delay':100,'networks':[{'platform':'admob','slotId':'im-a','adUnitId':'im-a'}]},"
            + "{'ad_type':'BANNER','placement_id':'banner_main','init_number':1,'timer_interval':30,'networks':[{'platform':'admob','slotId':'bm-a','adUnitId':'bm-a'}]}"
            + "]}").replace('\'', '"');

    static boolean run(BooleanSupplier cond, long fakeMs) {
        for (long t = 0; t < fakeMs; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return cond.getAsBoolean();
    }

    /** The functions the game heard, in order: "function|message|cpadsid". */
    static List<String> heard() {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.sMessages.toArray(new String[0][])) {
            if (!"UPAds".equals(m[0]) || !"OnAdsMessage".equals(m[1])) continue;
            try {
                JSONObject j = new JSONObject(m[2]);
                out.add(j.getString("function") + "|" + j.getString("message") + "|" + j.getString("cpadsid"));
            } catch (Exception e) {
                out.add("bad " + m[2]);
            }
        }
        return out;
    }

    static boolean heard(String function) {
        for (String h : heard()) if (h.startsWith(function + "|")) return true;
        return false;
    }

    @Test
    public void bridgeInitsByZoneAndPlaysAdsBackToUnity() throws Exception {
        System.setProperty("standin.watch.ms", "1500");
        System.setProperty("standin.show.ms", "1000");
        LocalServer server = LocalServer.start();
        server.store.put("ads.config", CONFIG);
        server.store.put(AnalyticsRoutes.KEY_IS_EU, true);
        GameActivity game = start.Start.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true).get();

        assertEquals("---- unity iniAndroidSDK(1) Susscess-----", PolyProxy.iniSDKByZone("UPAds", "OnAdsMessage", 1));
        assertTrue(UPAdsSdk.isInited());
        assertEquals(false, UPAdsSdk.sIsIpForeign);
        assertTrue(run(() -> OnlineConfig.getInstance().hasConfig(), 5000));

        PolyProxy.isEuropeanUnionUser("Other", "Ignored");
        assertTrue(heard().toString(), run(() -> heard("user_is_european_union"), 5000));

        PolyProxy.setRewardVideoLoadCallback();
        assertTrue(heard().toString(), run(() -> heard("reward_didloadsuccess"), 20000));
        assertTrue(PolyProxy.isRewardReady());
        PolyProxy.showRewardVideo("cp_reward");
        assertTrue(heard().toString(), run(() -> heard("reward_didclose"), 20000));

        PolyProxy.setInterstitialCallbackAt("inter_main");
        assertTrue(heard().toString(), run(() -> heard("interstitial_didloadsuccess"), 20000));
        assertTrue(PolyProxy.isInterstitialReady("inter_main"));
        PolyProxy.showInterstitial("inter_main");
        assertTrue(heard().toString(), run(() -> heard("interstitial_didclose"), 20000));

        PolyProxy.showTopBanner("banner_main");
        assertTrue(heard().toString(), run(() -> heard("banner_didshow"), 20000));
        System.out.println(heard());
    }
}

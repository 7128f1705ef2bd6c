package com.up.ads.request;

import android.app.Application;

import com.sm.up.decode.UpDecode;
import com.up.ads.tool.SpHelper;
import com.up.ads.unity.PolyProxy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import localserver.AnalyticsRoutes;
import localserver.LocalServer;

import static com.up.ads.AdsHost.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The A/B config the game starts through the Unity bridge: fetched from the game's host for its
 * account, stored, refreshed after its ttl; a placement without a config sends the error event
 * once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class AbTestConfigTest {

    @Test
    public void abConfigIsFetchedStoredAndRefreshedAfterTtl() throws Exception {
        LocalServer server = LocalServer.start();
        server.store.put(AnalyticsRoutes.KEY_ABTEST, new JSONObject().put("ttl", 1)
                .put("rewarded_video", new JSONObject().put("rewarded_type", 1)));
        com.up.ads.AdsHost.start("{'placements':[{'ad_type':'REWARDVIDEO','placement_id':'rewarded_video',"
                + "'networks':[{'platform':'admob','adUnitId':'rv-a'}]}]}");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("{}", PolyProxy.getAbtConfig("rewarded_video"));

        PolyProxy.initAbtConfigJson("acct-1", true, 5, "ab-key", "ab-secret", 2,
                "{\"array\":[\"" + LocalServer.BASE + "abtest\"]}");
        assertTrue(run(() -> "{\"rewarded_type\":1}".equals(PolyProxy.getAbtConfig("rewarded_video")), 5000));
        // the request carried the account and was signed with the secret; the answer is kept encoded
        LocalServer.Request request = server.received.stream().filter(r -> r.path.equals("/abtest")).findFirst().get();
        Map<String, String> form = request.params();
        assertEquals("acct-1", form.get("account_id"));
        assertEquals("ab-key", form.get("key"));
        assertEquals(64, form.get("sign").length());
        String stored = SpHelper.getString(app, "abt_config_forcp");
        assertTrue(UpDecode.decodeTextForString(stored, null).contains("rewarded_type"));

        // after the ttl (1 s) the config is fetched again and the new one is served
        server.store.put(AnalyticsRoutes.KEY_ABTEST, new JSONObject().put("ttl", 600)
                .put("rewarded_video", new JSONObject().put("rewarded_type", 0)));
        assertTrue(run(() -> "{\"rewarded_type\":0}".equals(PolyProxy.getAbtConfig("rewarded_video")), 5000));

        // a placement the config lacks: "{}" and the error event, at most once a day
        assertEquals(0, SpHelper.getLong(app, "abt_e_time_b"));
        assertEquals("{}", PolyProxy.getAbtConfig("inter_main"));
        long first = SpHelper.getLong(app, "abt_e_time_b");
        assertTrue(first > 0);
        Thread.sleep(5);
        assertEquals("{}", PolyProxy.getAbtConfig("banner_main"));
        assertEquals(first, SpHelper.getLong(app, "abt_e_time_b"));
    }
}

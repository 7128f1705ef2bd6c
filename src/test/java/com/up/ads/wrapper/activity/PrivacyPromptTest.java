package com.up.ads.wrapper.activity;

import android.app.Application;
import android.widget.TextView;

import com.up.ads.request.GdprHelper;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.unity.PolyProxy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.AnalyticsRoutes;
import localserver.LocalServer;
import standin.StandIn;

import static com.up.ads.AdsHost.await;
import static com.up.ads.AdsHost.awaitStarted;
import static com.up.ads.AdsHost.heard;
import static com.up.ads.AdsHost.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Privacy: the server's privacy config asks for consent, so the first interstitial the game shows
 * waits for the prompt; the user refuses, the ad still plays, and the answer is stored, synced and
 * told to the game through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPromptTest {

    @Test
    public void refusedPromptBeforeAShowPlaysTheAdAndKeepsTheAnswer() throws Exception {
        System.setProperty("standin.show.ms", "1000");
        LocalServer server = LocalServer.start();
        server.store.put(AnalyticsRoutes.KEY_GDPR_CONFIG, new JSONObject().put("need_validated", 1).put("device_info", 1)
                .put("msg", "May we use your device data for ads?"));
        com.up.ads.AdsHost.start("{'placements':[{'ad_type':'INTERSTITIAL','placement_id':'inter_main','min_delay':0,'max_delay':100,"
                + "'networks':[{'platform':'admob','slotId':'im-a','adUnitId':'im-a'}]}]}");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(run(() -> AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(app), 5000));
        assertEquals(0, PolyProxy.getAccessPrivacyInfoStatus());
        assertFalse(AccessPrivacyInfoManager.isPrivacyInfoAccepted(app));

        PolyProxy.setInterstitialCallbackAt("inter_main");
        await("interstitial_didloadsuccess", 10000);
        PolyProxy.showInterstitial("inter_main");
        UPAccessPrivacyInfoNotifyActivity prompt = Robolectric.buildActivity(UPAccessPrivacyInfoNotifyActivity.class,
                awaitStarted(UPAccessPrivacyInfoNotifyActivity.class, 2000)).setup().get();
        // the ad waits for the answer
        assertFalse(StandIn.events.stream().anyMatch(e -> e.startsWith("admob") && e.contains(" show")));
        assertEquals("May we use your device data for ads?",
                ((TextView) prompt.findViewById(Helper.getResId(prompt, "id", "ad_privacy_message"))).getText().toString());

        prompt.findViewById(Helper.getResId(prompt, "id", "ad_privacy_refuse")).performClick();
        assertTrue(prompt.isFinishing());
        await("interstitial_didshow", 3000);
        assertEquals(2, PolyProxy.getAccessPrivacyInfoStatus());
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoDefined(app));
        assertFalse(AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(app));
        assertTrue(run(() -> Integer.valueOf(2).equals(server.store.get(AnalyticsRoutes.KEY_GDPR_STATUS)), 5000));

        // the stored answer is told to the game without asking again
        PolyProxy.notifyAccessPrivacyInfoStatus("UPAds", "OnAdsMessage");
        await("define_access_privacy_information", 100);
        assertTrue(heard().toString(), heard().contains("define_access_privacy_information|User refusal to authorize|"));

        // a server that lost the answer gets it back with the next privacy config
        server.store.put(AnalyticsRoutes.KEY_GDPR_STATUS, 0);
        GdprHelper.requestGdprConfig(app);
        assertTrue(run(() -> Integer.valueOf(2).equals(server.store.get(AnalyticsRoutes.KEY_GDPR_STATUS)), 5000));
    }
}

/*
 * Runs tracking uploads, ad-event reports and the privacy (GDPR) config against a LocalServer
 * started in each test, then reads what the server received through AnalyticsRoutes lists. The
 * nested Sdk subclass hands the Robolectric application to UpBaseSdk, and each test calls it
 * before anything is logged. The first test checks one tracking post's fields, the batched
 * ad-event JSON, that a consent-asking config blocks the advertising ID, and the EU check's
 * callback. The second makes the server refuse tracking and counts the posts it still receives.
 */
package com.up.ads.tool;

import android.app.Application;
import android.content.Context;

import com.up.ads.UpBaseSdk;
import com.up.ads.reporter.EventReporter;
import com.up.ads.request.GdprHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import localserver.AnalyticsRoutes;
import localserver.LocalServer;

import static com.up.ads.AdsHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Tracking uploads (and their retries), ad lifecycle reports and the privacy config against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingAndPrivacyTest {
    /**
     * Subclassing UpBaseSdk gives the tests a static way to reach setContext, which the tracking
     * and reporting helpers need before their first call.
     */
    static class Sdk extends UpBaseSdk {
        static void use(Context context) {
            setContext(context);
        }
    }

    @Test
    public void trackingReportsAndGdpr() throws Exception {
        LocalServer server = LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Sdk.use(app);

        // The returned list is filled by the server as posts arrive, so it is taken before logging
        // and polled by waitFor afterwards.
        List<Map<String, String>> tracking = AnalyticsRoutes.list(server, AnalyticsRoutes.KEY_TRACKING);
        TrackingHelper.build().setKey("_NEW_RDA_SHOW").addParams(java.util.Collections.singletonMap("__placement_id", "p1")).log(true);
        waitFor(() -> posts(tracking, "_NEW_RDA_SHOW") > 0, 10000);
        // Copied before streaming, as in posts, because the server may still be appending to the
        // list.
        Map<String, String> event = new ArrayList<>(tracking).stream().filter(m -> "_NEW_RDA_SHOW".equals(m.get("__act"))).findFirst().get();
        assertEquals("_NEW_RDA_SHOW", event.get("__act"));
        assertEquals("p1", event.get("__placement_id"));
        // __pkg is filled by the SDK from the context set through Sdk.use, so it must equal the
        // application's package name.
        assertEquals(app.getPackageName(), event.get("__pkg"));

        List<String> reports = AnalyticsRoutes.list(server, AnalyticsRoutes.KEY_AD_EVENTS);
        EventReporter.reportRdShowDid("p1", "src", "admob", "group-1");
        waitFor(() -> !reports.isEmpty(), 10000);
        // Each report is a JSON string whose "events" array holds the reported events; index 0 is
        // the single rd_show_did sent above.
        JSONObject batch = new JSONObject(reports.get(0));
        JSONObject first = batch.getJSONArray("events").getJSONObject(0);
        assertEquals("rd_show_did", first.getString("event"));
        assertEquals("group-1", first.getString("ad_group_id"));

        // need_validated 1 with device_info 0 asks for consent and does not allow device info, so
        // the advertising ID must come back as an empty string.
        server.store.put(AnalyticsRoutes.KEY_GDPR_CONFIG, new JSONObject().put("need_validated", 1).put("device_info", 0).put("msg", "ask"));
        GdprHelper.requestGdprConfig(app);
        // The stored GDPR message is the sign that the config answer has been processed.
        waitFor(() -> SpHelper.contains(app, AccessPrivacyInfoManager.KEY_GDPR_MESSAGE), 10000);
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(app));
        assertFalse(AccessPrivacyInfoManager.isGetGaidAllowed(app));
        assertEquals("", DeviceInfoHelper.getGaid(app));

        // eu[0] starts true, so the assertFalse below proves the callback wrote it; eu[1] only
        // marks that the callback ran.
        final boolean[] eu = {true, false};
        GdprHelper.checkEuropeanUnionUser(app, isEu -> { eu[0] = isEu; eu[1] = true; });
        waitFor(() -> eu[1], 10000);
        assertFalse(eu[0]);
    }

    @Test
    public void refusedTrackingIsTriedThreeTimesMoreAndLoadEventsStayLocal() throws Exception {
        LocalServer server = LocalServer.start();
        Sdk.use(RuntimeEnvironment.getApplication());
        List<Map<String, String>> tracking = AnalyticsRoutes.list(server, AnalyticsRoutes.KEY_TRACKING);
        // While this key is set, the server refuses every tracking post; it is removed only after
        // the retry window.
        server.store.put(AnalyticsRoutes.KEY_FAIL_TRACKING, true);
        TrackingHelper.build().setKey("_NEW_IL_LOAD").log(true);
        TrackingHelper.build().setKey("_NEW_IL_CLICK").log(true);
        // Retries after 3, 6 and 9 s (on the work thread's clock), then the event is dropped.
        for (int s = 0; s < 40; s++) {
            // Each pass moves the main looper one second ahead and sleeps 100 ms of real time, so
            // 40 passes cover the 3, 6 and 9 s retries.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        server.store.remove(AnalyticsRoutes.KEY_FAIL_TRACKING);
        // Four posts reached the server: the first attempt plus three retries, all refused.
        assertEquals(4, posts(tracking, "_NEW_IL_CLICK"));
        // Load events are never posted, whether or not the server accepts.
        assertEquals(0, posts(tracking, "_NEW_IL_LOAD"));
    }

    /**
     * Counts received tracking maps whose "__act" equals act, on a copy of the list.
     */
    private static long posts(List<Map<String, String>> tracking, String act) {
        return new ArrayList<>(tracking).stream().filter(m -> act.equals(m.get("__act"))).count();
    }
}

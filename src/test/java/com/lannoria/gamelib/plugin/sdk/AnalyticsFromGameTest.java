package com.lannoria.gamelib.plugin.sdk;

import android.content.Intent;
import android.os.Looper;

import com.lannoria.basic.GameActivity;
import com.lannoria.gamelib.JNIDefine;
import com.up.channel.UpAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.AnalyticsRoutes;
import localserver.LocalServer;
import localserver.MelrevoRoutes;
import standin.StandIn;
import start.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Analytics from the game: build_app.properties' "analytics=appsflyer,flurry" plugins start with the
 * app (AppsFlyer with the manifest key, Flurry with the key the server gives for "flurry"), and the
 * game's events (action 63) reach both stand-ins as each plugin translates them; the ad SDK the
 * game starts logs its events into the built-in pipeline, which uploads them to the server.
 * The application starts lazily so that the server is up for the Flurry key request of GameApp.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnalyticsFromGameTest {

    private static final String PAY = "{'goodsname':'Gold','goodsid':'7','price':6}".replace('\'', '"');

    @Test
    public void gameEventsReachThePluginsAndAdEventsTheAnalyticsServer() throws Exception {
        LocalServer server = LocalServer.start();
        GameActivity game = Start.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true).get();
        assertTrue(StandIn.events.toString(), Start.runUntil(() -> StandIn.events.contains("flurry start standin-flurry-key"), 5000));
        assertTrue(StandIn.events.contains("appsflyer start standin-appsflyer-key"));
        // the engine's plugin step (init) reports the analytics plugins in place
        assertTrue(Start.runUntil(() -> reported("5", "5017"), 5000));

        assertEquals("", event("{'id':'ry_firstRequest'}"));
        event("{'id':'ry_loninSuccess','label':'u1'}");
        event("{'id':'pay_succeed','map':{'payValue':" + org.json.JSONObject.quote(PAY) + "}}");
        event("{'id':'ad_show','map':{'ad_type':'video'}}");
        event("{'id':'other_event'}");
        List<String> got = new ArrayList<>(StandIn.events.subList(2, StandIn.events.size()));
        assertEquals(got.toString(), 7, got.size());
        assertTrue(got.toString(), got.containsAll(java.util.Arrays.asList("appsflyer event register {}", "flurry event register",
                "appsflyer event af_login {}", "flurry event activation", "flurry payment Gold 6.0$")));
        String purchase = find(got, "appsflyer event af_purchase");
        assertTrue(purchase, purchase.contains("af_revenue=6.0") && purchase.contains("af_content_id=7")
                && purchase.contains("af_content_type=Gold"));
        assertTrue(find(got, "appsflyer event af_ad_view").contains("af_adrev_ad_type=video"));

        // The login from the game starts the ad SDK, whose events go through the built-in
        // pipeline to the analytics server under this device's user id.
        List<String> uploaded = AnalyticsRoutes.list(server, AnalyticsRoutes.KEY_EVENTS);
        start.Start.login(game);
        assertTrue(run(() -> uploaded.stream().anyMatch(r -> r.split("\u0001")[3].startsWith("_NEW_")), 20000));
        String userId = UpAnalysis.getUserId();
        assertTrue(userId.startsWith("u-"));
        assertTrue(new ArrayList<>(server.received).stream().anyMatch(r -> r.path.equals("/analysis/upload")
                && r.query.contains("userId=" + userId) && r.query.contains("pid=lannoria_game")));
    }

    @SuppressWarnings("unchecked")
    private static boolean reported(String eventId, String subEventId) {
        Object list = LocalServer.start().store.get(MelrevoRoutes.STORE_REPORTS);
        return list != null && new ArrayList<>((List<Map<String, String>>) list).stream().anyMatch(m ->
                eventId.equals(m.get("eventId")) && subEventId.equals(m.get("subEventId")));
    }

    private static GameActivity game() {
        return (GameActivity) com.lannoria.gamelib.GameSDKJava.getInstance().getActivity();
    }

    /** The game's analytics event, as its scripts send it. */
    private static String event(String json) {
        return game().action("Game", "OnSdk", JNIDefine.ACTION_ANALYTICS_EVENT, json.replace('\'', '"'), 4);
    }

    private static String find(List<String> events, String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).findFirst().orElse("missing " + prefix);
    }

    /** Runs the main looper's clock ahead (the queues' delays are on it) until cond holds. */
    private static boolean run(BooleanSupplier cond, long fakeMs) throws InterruptedException {
        for (long t = 0; t < fakeMs; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return cond.getAsBoolean();
    }
}

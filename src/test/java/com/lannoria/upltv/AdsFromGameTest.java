package com.lannoria.upltv;

import static com.up.ads.AdsHost.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.lannoria.basic.GameActivity;
import com.lannoria.gamelib.JNIDefine;
import com.unity3d.player.UnityPlayer;
import com.up.ads.UPAdsSdk;
import com.up.ads.manager.config.OnlineConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.AnalyticsRoutes;
import localserver.GameRoutes;
import localserver.LocalServer;
import localserver.MelrevoRoutes;
import standin.StandIn;

/**
 * Ads from the game: the PlatEX actions 31 (check), 30 (display) and 32 (remove) on the started
 * GameActivity, through ZGAdSdk, the UPLTV plugin and the mediation to the ad-network stand-ins,
 * with the ad config below (served by the local server) and the plugin ids the game server gives.
 * Each test logs in from the game, which starts the plugins. Waits run the main looper's clock ahead, the
 * networks' delays being main-looper delays.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsFromGameTest {

    private static final String CONFIG = ("{'ttl':3600,'settings':{'retry_count':2,'retry_intervals':[1000,2000],"
            + "'init_delay':{'REWARDVIDEO':60000}},'placements':["
            + "{'ad_type':'REWARDVIDEO','placement_id':'rewarded_video','min_watch_time':10,'networks':["
            + "{'platform':'admob','adUnitId':'rv-a'},"
            + "{'platform':'vungle','placement':'rv-v','mediationKey':'vungle-app'}]},"
            + "{'ad_type':'INTERSTITIAL','placement_id':'inter_main','min_delay':1000,'max_delay':2000,'networks':["
            + "{'platform':'admob','slotId':'im-a','adUnitId':'im-a'},{'platform':'facebook','slotId':'11_im'}]},"
            + "{'ad_type':'INTERSTITIAL','placement_id':'inter_order','split_index':1,'networks':["
            + "{'platform':'admob','slotId':'io-a','adUnitId':'io-a'},{'platform':'facebook','slotId':'11_io'}]},"
            + "{'ad_type':'INTERSTITIAL','placement_id':'inter_retry','networks':["
            + "{'platform':'admob','slotId':'ir-a','adUnitId':'ir-a'}]},"
            + "{'ad_type':'INTERSTITIAL','placement_id':'inter_applovin','networks':["
            + "{'platform':'applovin','appKey':'al-key'}]},"
            + "{'ad_type':'INTERSTITIAL','placement_id':'inter_capped','trigger':{'daily_max':1},'networks':["
            + "{'platform':'facebook','slotId':'11_ic'}]},"
            + "{'ad_type':'BANNER','placement_id':'banner_main','init_number':2,'timer_interval':2,'networks':["
            + "{'platform':'admob','slotId':'bm-a','adUnitId':'bm-a'},{'platform':'facebook','slotId':'11_bm'}]}"
            + "]}").replace('\'', '"');

    private GameActivity game;
    private int requestsBefore;

    @After
    public void clearStandIns() {
        System.clearProperty("standin.nofill");
        System.clearProperty("standin.watch.ms");
        System.clearProperty("standin.show.ms");
    }

    /**
     * Launches the game and starts the ads plugin with the given plugin ids (key, value pairs) and
     * our config; waits until the plugin lists the ad type as cached.
     */
    private void start(int type, long fakeMs, String... ids) throws Exception {
        System.setProperty("standin.watch.ms", "1000");
        System.setProperty("standin.show.ms", "1000");
        LocalServer server = LocalServer.start();
        server.store.put("ads.config", CONFIG);
        JSONObject init = new JSONObject().put("appKey", "up-app");
        for (int i = 0; i < ids.length; i += 2) init.put(ids[i], ids[i + 1]);
        server.store.put("game.adsInit", init.toString());
        if (UPAdsSdk.isInited()) {
            // the SDK keeps the config it fetched for the process: fetch ours
            OnlineConfig.getInstance().fetch();
        }
        assertTrue(run(() -> !UPAdsSdk.isInited() || OnlineConfig.getInstance().getAdConfig("INTERSTITIAL_inter_retry") != null, 5000));
        requestsBefore = server.received.size();
        UnityPlayer.sMessages.clear();
        StandIn.events.clear();
        // each test is a new start of the app, whose first login starts the plugins
        java.lang.reflect.Field started = com.lannoria.zgsdk.ZGSDK.class.getDeclaredField("mHasInitPlugin");
        started.setAccessible(true);
        started.set(com.lannoria.zgsdk.ZGSDK.getInstance(), false);
        game = start.Start.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true).get();
        start.Start.login(game);
        assertTrue(run(() -> OnlineConfig.getInstance().getAdConfig("INTERSTITIAL_inter_retry") != null
                && UPAdsSdk.getActivity() == game && AdSdk.getInstance().getAdsCache().contains(type), fakeMs));
    }

    private String act(int action, String json) {
        return game.action("Game", "OnAd", action, json.replace('\'', '"'), 3);
    }

    /** What the game heard for an action: {result, adType, gameExtra, info}, in order. */
    private static List<JSONObject> heard(int action, String placement) {
        List<JSONObject> list = new ArrayList<>();
        for (String[] m : UnityPlayer.sMessages.toArray(new String[0][])) {
            try {
                JSONObject outer = new JSONObject(m[2]);
                if (String.valueOf(action).equals(outer.optString("errorCode"))) {
                    JSONObject answer = new JSONObject(new JSONObject(outer.getString("data")).getString("data"));
                    if (placement.equals(answer.getJSONObject("gameExtra").optString("placementId"))) list.add(answer);
                }
            } catch (Exception ignored) {
            }
        }
        return list;
    }

    /** The adEventCode of each display/remove answer the game heard. */
    private static List<Integer> codes(int action, String placement) {
        List<Integer> codes = new ArrayList<>();
        for (JSONObject j : heard(action, placement)) codes.add(j.optJSONObject("info").optInt("adEventCode", -1));
        return codes;
    }

    /** Runs until the game heard the code for the placement; fails with what it heard. */
    private static void await(int action, String placement, int code, long fakeMs) {
        boolean heard = run(() -> codes(action, placement).contains(code), fakeMs);
        assertTrue(codes(action, placement) + " " + StandIn.events, heard);
    }

    private static long count(String event) {
        return StandIn.events.stream().filter(e -> e.endsWith(event)).count();
    }

    private List<String> paths() {
        List<LocalServer.Request> all = LocalServer.start().received;
        List<String> paths = new ArrayList<>();
        synchronized (all) {
            for (LocalServer.Request r : all.subList(requestsBefore, all.size())) paths.add(r.path);
        }
        return paths;
    }

    @SuppressWarnings("unchecked")
    private static boolean tracked(String act) {
        Object list = LocalServer.start().store.get(AnalyticsRoutes.KEY_TRACKING);
        return list != null && new ArrayList<>((List<Map<String, String>>) list).stream().anyMatch(m -> act.equals(m.get("__act")));
    }

    /** How many common reports of the event came for the game's placement. */
    @SuppressWarnings("unchecked")
    private static long reports(int eventId, int subEventId, String placement) {
        Object list = LocalServer.start().store.get(MelrevoRoutes.STORE_REPORTS);
        return list == null ? 0 : new ArrayList<>((List<Map<String, String>>) list).stream().filter(m ->
                String.valueOf(eventId).equals(m.get("eventId")) && String.valueOf(subEventId).equals(m.get("subEventId"))
                        && String.valueOf(m.get("bills")).contains("#" + placement + "#")).count();
    }

    private static boolean reported(int eventId, int subEventId, String placement) {
        return reports(eventId, subEventId, placement) > 0;
    }

    /** The check of one of the game's placements (the game server knows it) answers result 1 for its type. */
    @SuppressWarnings("unchecked")
    private void check(String placement, int adType) throws Exception {
        ((Map<String, Integer>) LocalServer.start().store.get(GameRoutes.KEY_ADS_PLACEMENTS)).put(placement, adType);
        int before = heard(JNIDefine.ACTION_CHECK_AD_STATE, placement).size();
        assertEquals("", act(JNIDefine.ACTION_CHECK_AD_STATE, "{'placementId':'" + placement + "','appAdTypes':'" + adType + "'}"));
        assertTrue(run(() -> heard(JNIDefine.ACTION_CHECK_AD_STATE, placement).size() > before, 5000));
        JSONObject answer = heard(JNIDefine.ACTION_CHECK_AD_STATE, placement).get(before);
        assertEquals(answer.toString(), 1, answer.getInt("result"));
        assertEquals(adType, answer.getInt("adType"));
    }

    @Test
    public void rewardVideoFromTheGame_rewardDecisionAndCloseReachTheGame() throws Exception {
        // the video is cached once a network has loaded (admob and vungle load together)
        start(4, 90000, "incentivizedId", "rewarded_video");
        check("game_rv", 4);
        act(JNIDefine.ACTION_DISPLAY_AD, "{'placementId':'game_rv'}");
        // admob comes first in the config; its own reward callback decides: rewarded (3) after 1 s
        await(JNIDefine.ACTION_DISPLAY_AD, "game_rv", 3, 10000);
        assertEquals("[0, 1, 3]", codes(JNIDefine.ACTION_DISPLAY_AD, "game_rv").toString());
        assertEquals(1, count("show rv-a"));

        // the next ready network is vungle, whose reward goes by watch time: 1 s < 10 s gives none (2)
        System.setProperty("standin.nofill", "rv-a");
        assertTrue(run(() -> AdSdk.getInstance().getAdsCache().contains(4), 90000));
        check("game_rv", 4);
        act(JNIDefine.ACTION_DISPLAY_AD, "{'placementId':'game_rv'}");
        await(JNIDefine.ACTION_DISPLAY_AD, "game_rv", 2, 10000);
        assertEquals("[0, 1, 3, 0, 1, 2]", codes(JNIDefine.ACTION_DISPLAY_AD, "game_rv").toString());
        assertEquals(1, count("vungle show rv-v"));

        // the chain's reports reached the servers: the game server's ad reports (the plugin's load
        // reports under the plugin's placement, the display's under the game's) and the SDK's tracking
        assertTrue(start.Start.runUntil(() -> paths().contains("/v3/ads/getAdsInfo") && paths().contains("/v3/ads/report")
                && reported(14, 20, "rewarded_video") && reported(14, -9, "rewarded_video")
                && reported(14, 12, "game_rv") && reported(14, 8, "game_rv") && reported(14, 10, "game_rv"), 10000));
        assertTrue(start.Start.runUntil(() -> tracked("_NEW_RDA_REWARDNOK") && tracked("_NEW_RDA_REWARDOK") && tracked("_NEW_RDA_CLOSE"), 10000));
    }

    @Test
    public void interstitialFromTheGame_loadsShowsAfterItsDelayAndCloses() throws Exception {
        start(2, 5000, "interstitialId", "inter_main");
        check("game_il", 2);
        act(JNIDefine.ACTION_DISPLAY_AD, "{'placementId':'game_il'}");
        long asked = SystemClock.uptimeMillis();
        // both load at once (the clock held meanwhile); the load's poll (5 s) finds them ready and
        // the show waits the config's 1-2 s
        assertTrue(start.Start.runUntil(() -> count("filled im-a") > 0 && count("filled 11_im") > 0, 10000));
        assertTrue(run(() -> count("show im-a") > 0, 10000));
        long shownAfter = SystemClock.uptimeMillis() - asked;
        assertTrue(String.valueOf(shownAfter), shownAfter >= 6000 && shownAfter <= 7100);
        await(JNIDefine.ACTION_DISPLAY_AD, "game_il", 3, 5000);
        // both networks loaded; the first in the config's order is shown
        assertEquals("[0, 1, 3]", codes(JNIDefine.ACTION_DISPLAY_AD, "game_il").toString());
        assertEquals(1, count("show im-a"));
        assertEquals(0, count("show 11_im"));
        assertTrue(start.Start.runUntil(() -> reported(14, 8, "game_il") && reported(14, 10, "game_il"), 10000));
        assertTrue(start.Start.runUntil(() -> tracked("_NEW_IL_SHOW") && tracked("_NEW_IL_CLOSE"), 10000));
    }

    @Test
    public void bannerFromTheGame_placedOnScreenRotatesAndIsRemoved() throws Exception {
        start(1, 5000, "bannerId", "banner_main");
        try {
            check("game_banner", 1);
            act(JNIDefine.ACTION_DISPLAY_AD, "{'placementId':'game_banner','rect':{'x':10,'y':20,'width':640,'height':100}}");
            // the banner shows as soon as it loads; the game hears it at the next show (the rotation's)
            await(JNIDefine.ACTION_DISPLAY_AD, "game_banner", 1, 200000);
            assertEquals("[0, 1]", codes(JNIDefine.ACTION_DISPLAY_AD, "game_banner").toString());
            ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
            String first = bannerOn(decor);
            assertTrue(first, first != null && first.startsWith("com."));
            // the rotation shows the other network's banner after the config's interval
            assertTrue(run(() -> bannerOn(decor) != null && !first.equals(bannerOn(decor)), 200000));
            act(JNIDefine.ACTION_REMOVE_AD, "{'placementId':'game_banner'}");
            await(JNIDefine.ACTION_REMOVE_AD, "game_banner", 3, 5000);
            assertNull(bannerOn(decor));
            assertTrue(start.Start.runUntil(() -> reported(14, 10, "game_banner"), 10000));
        } finally {
            Object banner = readField(UpltvBanner.getInstance(), "upBannerAd");
            ((com.up.ads.UPBannerAd) banner).destroy();
        }
    }

    private static Object readField(Object target, String name) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The class of the network banner view on the screen, or null. */
    private static String bannerOn(View view) {
        String name = view.getClass().getName();
        if (name.endsWith(".AdView") && view.isShown()) return name;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = bannerOn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void networksLoadInTheConfigsOrderAndTheWaitingOneStandsInForANoFill() throws Exception {
        System.setProperty("standin.nofill", "io-a");
        start(2, 5000, "interstitialId", "inter_order");
        check("game_io", 2);
        act(JNIDefine.ACTION_DISPLAY_AD, "{'placementId':'game_io'}");
        await(JNIDefine.ACTION_DISPLAY_AD, "game_io", 3, 20000);
        // split_index 1: only the first network loads; the second starts once the first has no fill
        List<String> events = new ArrayList<>(StandIn.events);
        assertTrue(events.toString(), index(events, "nofill io-a") < index(events, "load 11_io"));
        assertEquals(1, count("show 11_io"));
        assertEquals("[0, 1, 3]", codes(JNIDefine.ACTION_DISPLAY_AD, "game_io").toString());
    }

    @Test
    public void aNetworkWithNoFillIsRetriedAfterTheConfigsInterval() throws Exception {
        System.setProperty("standin.nofill", "ir-a");
        start(2, 5000, "interstitialId", "inter_retry");
        check("game_ir", 2);
        act(JNIDefine.ACTION_DISPLAY_AD, "{'placementId':'game_ir'}");
        assertTrue(run(() -> count("nofill ir-a") > 0, 5000));
        System.clearProperty("standin.nofill");
        // nothing loads it again but the retry (1 s); the load poll would give up after 65 s
        await(JNIDefine.ACTION_DISPLAY_AD, "game_ir", 3, 20000);
        assertEquals("[0, 1, 3]", codes(JNIDefine.ACTION_DISPLAY_AD, "game_ir").toString());
    }

    @Test
    public void anAppLovinNetworkWithoutAZoneShowsItsDefaultInterstitial() throws Exception {
        start(2, 5000, "interstitialId", "inter_applovin");
        check("game_al", 2);
        act(JNIDefine.ACTION_DISPLAY_AD, "{'placementId':'game_al'}");
        await(JNIDefine.ACTION_DISPLAY_AD, "game_al", 3, 20000);
        assertEquals("[0, 1, 3]", codes(JNIDefine.ACTION_DISPLAY_AD, "game_al").toString());
    }

    @Test
    public void theDailyCapKeepsAPlacementOffTheScreenOnceReached() throws Exception {
        start(2, 5000, "interstitialId", "inter_capped");
        check("game_ic", 2);
        act(JNIDefine.ACTION_DISPLAY_AD, "{'placementId':'game_ic'}");
        await(JNIDefine.ACTION_DISPLAY_AD, "game_ic", 3, 20000);
        check("game_ic", 2);
        act(JNIDefine.ACTION_DISPLAY_AD, "{'placementId':'game_ic'}");
        // loaded again and reported ready, but daily_max 1 is reached: it is not shown
        assertTrue(run(() -> reports(14, -9, "game_ic") == 2, 60000));
        run(() -> false, 10000);
        assertEquals(1, count("show 11_ic"));
        assertEquals("[0, 1, 3, 0]", codes(JNIDefine.ACTION_DISPLAY_AD, "game_ic").toString());
    }

    @Test
    public void aPlacementTheConfigLacksEndsInAnErrorToTheGame() throws Exception {
        start(2, 5000, "interstitialId", "inter_missing");
        // a placement the game server doesn't have: the check fails, and a display finds nothing to show
        act(JNIDefine.ACTION_CHECK_AD_STATE, "{'placementId':'no_such_place','appAdTypes':'2'}");
        assertTrue(run(() -> !heard(JNIDefine.ACTION_CHECK_AD_STATE, "no_such_place").isEmpty(), 5000));
        assertEquals(2, heard(JNIDefine.ACTION_CHECK_AD_STATE, "no_such_place").get(0).getInt("result"));
        act(JNIDefine.ACTION_DISPLAY_AD, "{'placementId':'no_such_place'}");
        assertTrue(run(() -> !heard(JNIDefine.ACTION_DISPLAY_AD, "no_such_place").isEmpty(), 5000));
        assertEquals(2, heard(JNIDefine.ACTION_DISPLAY_AD, "no_such_place").get(0).getInt("result"));

        check("game_im", 2);
        act(JNIDefine.ACTION_DISPLAY_AD, "{'placementId':'game_im'}");
        // the load finds no config for it and gives up after its polls (65 s)
        assertTrue(run(() -> codes(JNIDefine.ACTION_DISPLAY_AD, "game_im").contains(6), 80000, 1000));
        assertEquals("[0, 6]", codes(JNIDefine.ACTION_DISPLAY_AD, "game_im").toString());
        assertTrue(start.Start.runUntil(() -> tracked("_NEW_NT_FOUND_ADID"), 10000));
        assertTrue(start.Start.runUntil(() -> reported(14, 11, "game_im"), 10000));
    }

    private static int index(List<String> events, String event) {
        for (int i = 0; i < events.size(); i++) if (events.get(i).endsWith(event)) return i;
        return Integer.MAX_VALUE;
    }
}

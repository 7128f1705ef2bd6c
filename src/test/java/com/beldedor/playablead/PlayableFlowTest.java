/*
 * Drives the mediation's playable-ad adapters end to end under Robolectric. Each test starts a
 * local server and the game, initialises the ads SDK, then builds an adapter from a JSON network
 * entry and calls load and show on it. The load callback and the show listener write into one
 * event list. Requests sent after setup are read back, with POST bodies decoded, and counted by
 * substring. Each test puts configs and packages into the server's store, then checks the events,
 * requests and saved files that follow.
 */
package com.beldedor.playablead;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.beldedor.playablead.app.PlayableAdActivity;
import com.beldedor.playablead.business.AdManager;
import com.sm.up.decode.UpDecode;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdAdapter2;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.load.LoadCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;
import localserver.PlayableRoutes;
import start.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playable ads from the mediation's adapters in the host: the game is started, the ads SDK is
 * started as the UPLTV plugin starts it, and the adapters the mediation's factories make for
 * "playableads" and "playableads_inner" load and show ads from the playable server stand-in
 * (configs and packages this test gives it); what the adapter's listeners hear is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayableFlowTest {
    /**
     * Both listeners append here in call order. load clears it first, so after a show it holds the
     * load's result at index 0 followed by the show events.
     */
    private final List<String> events = new ArrayList<>();
    private LocalServer server;
    private Activity game;
    /**
     * Size of server.received at the end of setup. requests() reads only past this index, so
     * traffic from the game's start is not counted.
     */
    private int sent;

    private final LoadCallback loads = new LoadCallback() {
        public void onLoaded(Object key) { events.add("loaded"); }
        public void onBidded(Object key, double price) { events.add("bidded"); }
        public void onError(Object key, String error) { events.add("error"); }
    };

    private final BaseAdListener shows = new BaseAdListener() {
        public void onAdOpened() { events.add("opened"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdRewarded() { events.add("rewarded"); }
    };

    @Before
    public void startGame() {
        server = LocalServer.start();
        game = Start.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true).get();
        UPAdsSdk.init(game, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        sent = server.received.size();
    }

    /** The adapter the mediation makes for a network entry of the online config, given its listeners. */
    private BaseAdAdapter adapter(AdType type, String network) throws Exception {
        AdConfig2 config = new AdConfig2(type);
        // The entry is parsed the way the online config parses a network entry. The factory for
        // the type then picks the adapter by the config's platform string, e.g. "playableads" or
        // "playableads_inner".
        OnlineConfig.fillFields(config, new JSONObject(network));
        config.fillAliases();
        BaseAdAdapter adapter = AdAdapter2.create(type).createAdapter(game, config.platform);
        adapter.setAdConfig(config);
        adapter.setAdListener(shows);
        return adapter;
    }

    /** What the load callback heard for one load. */
    private List<String> load(BaseAdAdapter adapter) {
        events.clear();
        adapter.load(loads);
        // Waits up to 20 s for any event. If none arrives, the returned list is empty and the
        // caller's assertEquals fails instead of hanging.
        Start.runUntil(() -> !events.isEmpty(), 20000);
        // A copy, so events added later do not change what the caller compares.
        return new ArrayList<>(events);
    }

    /** Plays a shown demo ad: its button to scene 2, scene 2's button to the click-through, then the close. */
    private void play(BaseAdAdapter adapter) {
        adapter.show();
        Intent intent = null;
        // Drains every activity started so far and keeps the last one aimed at PlayableAdActivity.
        // If none matched, intent stays null.
        for (Intent i; (i = shadowOf(game.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(PlayableAdActivity.class.getName())) intent = i;
        }
        Activity player = Robolectric.buildActivity(PlayableAdActivity.class, intent).setup().get();
        ViewGroup frame = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // The content root's first child is taken as the player frame, its child 1 as the scene
        // layer, and that layer's child 1 as the button the clicks go to.
        ViewGroup layer = (ViewGroup) frame.getChildAt(1);
        layer.getChildAt(1).performClick();
        // After the first click the layer must hold 4 children, which the test reads as scene 2
        // with its banner.
        assertEquals("scene 2 shows the banner", 4, layer.getChildCount());
        layer.getChildAt(1).performClick();
        // The second click must start a market intent for the demo's package.
        assertEquals("market://details?id=com.example.demo",
                String.valueOf(shadowOf(game.getApplication()).getNextStartedActivity().getData()));
        // Advances the main looper clock by 6 s. After that the frame's child 2 must be visible,
        // and clicking it finishes the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View close = frame.getChildAt(2);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(player.isFinishing());
    }

    private List<String> requests() {
        List<String> list = new ArrayList<>();
        synchronized (server.received) {
            for (LocalServer.Request r : server.received.subList(sent, server.received.size())) {
                // POST bodies are decoded with UpDecode before matching, so parameters sent in the
                // body, such as __app_key, can be counted. Other methods get an empty body.
                String body = r.method.equals("POST") ? UpDecode.decodeTextForString(r.bodyString(), null) : "";
                // Each request becomes one line of the form "METHOD path?query body", which count
                // searches.
                list.add(r.method + " " + r.path + "?" + r.query + " " + body);
            }
        }
        return list;
    }

    /** How many requests hold every part. */
    private long count(String... parts) {
        // Every part must be a substring of the same line. For example, count("POST /video_ads",
        // "__app_key=pa_ttl") counts only posts to that path whose decoded line holds that key.
        return requests().stream().filter(r -> Arrays.stream(parts).allMatch(r::contains)).count();
    }

    /** A demo ad config as JSON, with its own package and the changes given. */
    private static JSONObject ad(String adId, String pkg, String... changes) throws Exception {
        // Swaps the package name "demo_game.zip" in the demo config text for pkg.
        JSONObject config = new JSONObject(PlayableRoutes.demoConfig(adId).replace("demo_game.zip", pkg));
        // changes are key/value pairs put on the first entry of "ads" as strings. ("ttl", "1")
        // sets "ttl":"1", and an odd count throws on the unpaired last key.
        for (int i = 0; i < changes.length; i += 2) config.getJSONArray("ads").getJSONObject(0).put(changes[i], changes[i + 1]);
        return config;
    }

    @Test
    public void chargeAd_fromTheRewardAdapter_loadsShowsAndReports() throws Exception {
        // The body the server answers to POST /video_ads.
        server.store.put(PlayableRoutes.VIDEO_ADS, PlayableRoutes.demoConfig("charge_1"));
        BaseAdAdapter adapter = adapter(AdType.REWARDVIDEO, "{'platform':'playableads','appKey':'pa_reward'}");
        assertEquals(Arrays.asList("loaded"), load(adapter));
        assertTrue(adapter.isReady());
        // Exactly one POST with this path and these query parameters that also carries the
        // adapter's app key. The failure message lists every request seen.
        assertEquals(requests().toString(), 1, count("POST /video_ads?__pkg=com.lannoria.unity.p365you&__sdk_ver=1013 ", "__app_key=pa_reward"));
        // The fetched config is saved under the files dir, named after the app key, and it gains a
        // createTime field.
        assertTrue(new JSONObject(read(new File(game.getFilesDir(), "charge/configs/pa_reward.json"))).has("createTime"));
        play(adapter);
        // Index 0 is the load's "loaded", since events is not cleared before play. A reward ad
        // then reports opened, clicked, rewarded and closed in that order.
        assertEquals(Arrays.asList("opened", "clicked", "rewarded", "closed"), events.subList(1, events.size()));
        assertEquals(1, count("GET /playable/res/demo_game.zip"));
        // Tracking calls and the second /video_ads post arrive asynchronously, so they are polled
        // for up to 5 s.
        assertTrue(Start.runUntil(() -> count("/playable/track/impression?ad=charge_1") == 1
                && count("/playable/track/click?ad=charge_1") == 1 && count("POST /video_ads") == 2, 5000));
        assertTrue("the next ad is fetched once one is shown", Start.runUntil(adapter::isReady, 5000));
    }

    @Test
    public void recommendedAd_fromTheInnerInterstitialAdapter_loadsShowsAndCountsThePlay() throws Exception {
        // The recommended list comes from /hutui_ads, and each game's own config is stored under
        // GAME_CONFIG plus its id.
        server.store.put(PlayableRoutes.HUTUI_ADS, PlayableRoutes.demoRecommendedList());
        server.store.put(PlayableRoutes.GAME_CONFIG + "rec_1", PlayableRoutes.demoConfig("rec_1"));
        BaseAdAdapter adapter = adapter(AdType.INTERSTITIAL, "{'platform':'playableads_inner','appKey':'pa_inner'}");
        assertEquals(Arrays.asList("loaded"), load(adapter));
        assertTrue(adapter.isReady());
        play(adapter);
        // The same play through an interstitial adapter gives no "rewarded".
        assertEquals(Arrays.asList("opened", "clicked", "closed"), events.subList(1, events.size()));
        assertTrue(count("POST /hutui_ads", "__app_key=pa_inner") > 0);
        // The chosen game's config is fetched through /video_ads with the recommend business, ad
        // type 3 and its ad id.
        assertEquals(1, count("POST /video_ads?__pkg=com.lannoria.unity.p365you&__sdk_ver=1013&__ad_business=recommend&ht_ad_type=3&__ad_id=rec_1"));
        File list = new File(game.getFilesDir(), "recommend/config/pa_inner.json");
        // The play count is written to the list file saved for the app key, so the test polls
        // until it appears.
        assertTrue(Start.runUntil(() -> read(list).contains("\"playedTimes\":1"), 5000));
    }

    @Test
    public void chargeAd_expiredIsFetchedAgain_installedAppIsSkipped_missingPackageFails() throws Exception {
        // a fresh ad answers a load at once; once its ttl has passed a load fetches it again
        server.store.put(PlayableRoutes.VIDEO_ADS, ad("ttl_1", "demo_game.zip", "ttl", "1").toString());
        BaseAdAdapter expiring = adapter(AdType.REWARDVIDEO, "{'platform':'playableads','appKey':'pa_ttl'}");
        assertEquals(Arrays.asList("loaded"), load(expiring));
        assertEquals(Arrays.asList("loaded"), load(expiring));
        // Two loads and one post: the second load was answered from the saved ad.
        assertEquals(1, count("POST /video_ads", "__app_key=pa_ttl"));
        // 2.1 s outlasts the ttl of "1" set above, so the next load must post again, making 2.
        Thread.sleep(2100);
        assertEquals(Arrays.asList("loaded"), load(expiring));
        assertEquals(2, count("POST /video_ads", "__app_key=pa_ttl"));

        // the first ad's app is installed: that load fails and the next one tells the server, which leaves it out
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Registers the package with the shadow package manager, so the first ad's app reads as
        // installed.
        shadowOf(game.getPackageManager()).installPackage(installed);
        JSONObject two = ad("inst_1", "demo_game.zip", "packageName", "com.example.installed");
        // Appends inst_2 as a second ad in the same response, after inst_1.
        two.getJSONArray("ads").put(ad("inst_2", "demo_game.zip").getJSONArray("ads").get(0));
        server.store.put(PlayableRoutes.VIDEO_ADS, two.toString());
        BaseAdAdapter skipping = adapter(AdType.REWARDVIDEO, "{'platform':'playableads','appKey':'pa_inst'}");
        assertEquals(Arrays.asList("error"), load(skipping));
        assertEquals(Arrays.asList("loaded"), load(skipping));
        // One post carrying __installed_aid=offer_inst_1 shows the failed ad's id went to the
        // server on the second load.
        assertEquals(1, count("POST /video_ads", "__app_key=pa_inst", "__installed_aid=offer_inst_1"));
        String saved = read(new File(game.getFilesDir(), "charge/configs/pa_inst.json"));
        assertTrue(saved, saved.contains("\"adId\":\"inst_2\"") && !saved.contains("inst_1"));

        // the ad's package is not on the server
        server.store.put(PlayableRoutes.VIDEO_ADS, ad("gone_1", "gone.zip", "resourceSize", "100").toString());
        BaseAdAdapter missing = adapter(AdType.INTERSTITIAL, "{'platform':'playableads','appKey':'pa_gone','playableSlot':'slot'}");
        assertEquals(Arrays.asList("error"), load(missing));
        assertFalse(missing.isReady());
        // The load failed after at least one attempt to fetch the package, not before it.
        assertTrue(count("GET /playable/res/gone.zip") > 0);

        // a server setting that is no URL fails the load rather than leaving it waiting
        System.setProperty(AdManager.HOST_SETTING, "htp://127.0.0.1");
        try {
            assertEquals(Arrays.asList("error"), load(adapter(AdType.REWARDVIDEO, "{'platform':'playableads','appKey':'pa_badhost'}")));
        } finally {
            // Cleared in finally, so the bad host does not reach later loads or tests.
            System.clearProperty(AdManager.HOST_SETTING);
        }
    }

    @Test
    public void recommendedAd_dailyCapAndPlayTypeDecide_missingPackageFailsTheLoad() throws Exception {
        // Serves the same package bytes under a second name, so both recommended games have a
        // downloadable package.
        server.store.put(PlayableRoutes.PACKAGE + "demo_b.zip", server.store.get(PlayableRoutes.PACKAGE + "demo_game.zip"));
        // rec_a gets type 3 and rec_b type 2, and each entry allows one play a day.
        server.store.put(PlayableRoutes.HUTUI_ADS, list(entry("rec_a", 3, "demo_game.zip"), entry("rec_b", 2, "demo_b.zip")));
        server.store.put(PlayableRoutes.GAME_CONFIG + "rec_a", PlayableRoutes.demoConfig("rec_a"));
        server.store.put(PlayableRoutes.GAME_CONFIG + "rec_b", ad("rec_b", "demo_b.zip").toString());
        BaseAdAdapter reward = adapter(AdType.REWARDVIDEO, "{'platform':'playableads_inner','appKey':'pi_cap'}");
        // Only rec_a can answer a reward load, so this load and play use it.
        assertEquals(Arrays.asList("loaded"), load(reward));
        play(reward);
        // rec_a (either play type) has had its one play today, rec_b is an interstitial-only game
        assertEquals(Arrays.asList("error"), load(reward));
        // The saved list for pi_cap records rec_a's one play.
        assertTrue(read(new File(game.getFilesDir(), "recommend/config/pi_cap.json")).contains("\"playedTimes\":1"));
        // Same app key as the reward adapter, so it shares the saved list and its play counts.
        BaseAdAdapter interstitial = adapter(AdType.INTERSTITIAL, "{'platform':'playableads_inner','appKey':'pi_cap'}");
        assertEquals(Arrays.asList("loaded"), load(interstitial));

        // the only game's package is not on the server: the engine gives up on it and fails the load
        server.store.put(PlayableRoutes.HUTUI_ADS, list(entry("rec_c", 1, "missing.zip")));
        server.store.put(PlayableRoutes.GAME_CONFIG + "rec_c", ad("rec_c", "missing.zip").toString());
        BaseAdAdapter missing = adapter(AdType.REWARDVIDEO, "{'platform':'playableads_inner','appKey':'pi_gone'}");
        assertEquals(Arrays.asList("error"), load(missing));
        // The error comes after at least one request for the missing package.
        assertTrue(count("GET /playable/res/missing.zip") > 0);
    }

    /** A /hutui_ads entry: one play a day, a package of 100 bytes unless the server has it. */
    private static String entry(String adId, int type, String pkg) {
        // Written with single quotes, which list turns into double quotes. resource_url points at
        // the local server's package path for pkg.
        return String.format("{'ad_id':'%s','ad_type':%d,'weight':10,'ad_play_times':1,'resource_size':'100',"
                + "'ad_name':'game_%s','resource_url':'%splayable/res/%s'}", adId, type, adId, LocalServer.BASE, pkg);
    }

    private static String list(String... games) {
        // Wraps the entries in a /hutui_ads response with a ttl of 7200. Every single quote
        // becomes a double quote, so values must not contain one.
        return ("{'code':200,'channelId':1,'productId':1001,'log_level':2,'ttl':7200,'ads':["
                + String.join(",", games) + "]}").replace('\'', '"');
    }

    /**
     * Any read failure, such as a file not yet written, gives "". Polling checks then just stay
     * false until the file exists.
     */
    private static String read(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

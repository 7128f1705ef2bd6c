package com.beldedor.playablead;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beldedor.playablead.app.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A charge (rewarded) ad and a recommended ad load from the local server stand-in through the
 * playable SDK's ad classes, play in PlayableAdActivity (a touch area to the next scene, the end
 * area to the click-through, the close after the reward time) and report each event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class PlayableFlowTest {
    final List<String> events = new ArrayList<>();

    class L implements PlayableRewardListener {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdLoadFailed() { events.add("loadFailed"); }
        public void onAdDisplayed() { events.add("displayed"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdReward() { events.add("reward"); }
        public void onAdNoReward(String m) { events.add("noReward"); }
    }

    void waitFor(String e) throws Exception {
        for (int i = 0; i < 300 && !events.contains(e) && !events.contains("loadFailed"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    void play(PlayableAdActivity a, Application app) throws Exception {
        FrameLayout root = (FrameLayout) a.findViewById(android.R.id.content);
        ViewGroup frame = (ViewGroup) root.getChildAt(0);
        ViewGroup layer = (ViewGroup) frame.getChildAt(1);
        assertEquals(2, layer.getChildCount());
        layer.getChildAt(layer.getChildCount() - 1).performClick(); // scene 1 button -> scene 2
        assertEquals(4, layer.getChildCount());
        layer.getChildAt(1).performClick(); // scene 2 area -> end -> click-through
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.demo", String.valueOf(market.getData()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        View close = frame.getChildAt(2);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
    }

    @Test
    public void chargeAndRecommended() throws Exception {
        LocalServer server = LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        BeldedorPlayableRewardAd ad = BeldedorPlayableRewardAd.getInstance(app, "key1", true);
        ad.setAdListener(new L());
        ad.setDebug(true);
        ad.load();
        waitFor("loaded");
        assertTrue(events.contains("loaded"));
        assertTrue(ad.isReady());
        ad.show();
        Intent intent = shadowOf(app).getNextStartedActivity();
        PlayableAdActivity a = Robolectric.buildActivity(PlayableAdActivity.class, intent).setup().get();
        play(a, app);
        assertEquals(Arrays.asList("loaded", "displayed", "clicked", "reward", "closed"), events);
        events.clear();

        BeldedorPlayableRecommendedAd.init(app, "key2", true);
        BeldedorPlayableRecommendedRewardAd rec = BeldedorPlayableRecommendedAd.newRdAd();
        rec.setAdListener(new L());
        rec.load();
        waitFor("loaded");
        assertTrue(events.contains("loaded"));
        rec.show();
        intent = shadowOf(app).getNextStartedActivity();
        a = Robolectric.buildActivity(PlayableAdActivity.class, intent).setup().get();
        play(a, app);
        assertEquals(Arrays.asList("loaded", "displayed", "clicked", "reward", "closed"), events);
        List<String> paths = new ArrayList<>();
        for (LocalServer.Request r : server.received) paths.add(r.method + " " + r.path);
        assertTrue(paths.contains("POST /hutui_ads"));
        assertTrue(paths.contains("GET /playable/track/click"));
    }
}

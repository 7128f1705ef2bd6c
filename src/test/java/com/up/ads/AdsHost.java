package com.up.ads;

import android.content.Intent;
import android.os.Looper;

import com.lannoria.basic.GameActivity;
import com.unity3d.player.UnityPlayer;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.unity.PolyProxy;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import localserver.AnalyticsRoutes;
import localserver.LocalServer;

import static org.junit.Assert.assertTrue;

/**
 * Shared steps of the ad SDK tests: the game started as a user starts it, the ad SDK started the
 * way Unity's C# starts it (PolyProxy.iniSDKByZone on the GameActivity), and what the game heard.
 */
public final class AdsHost {
    /** A 4x4 PNG of one colour (0xAARRGGBB). */
    public static byte[] png(int argb) throws Exception {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 4; x++) for (int y = 0; y < 4; y++) image.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private AdsHost() {
    }

    /** Serves the config (quotes written as '), launches the game and starts the ads from "Unity". */
    public static GameActivity start(String config) {
        LocalServer server = LocalServer.start();
        server.store.put("ads.config", config.replace('\'', '"'));
        GameActivity game = start.Start.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true).get();
        PolyProxy.iniSDKByZone("UPAds", "OnAdsMessage", 0);
        assertTrue(run(() -> OnlineConfig.getInstance().hasConfig(), 5000));
        return game;
    }

    /** Runs the main looper's clock ahead (fakeMs at most) until cond holds. */
    public static boolean run(BooleanSupplier cond, long fakeMs) {
        return run(cond, fakeMs, 100);
    }

    public static boolean run(BooleanSupplier cond, long fakeMs, long step) {
        for (long t = 0; t < fakeMs; t += step) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return cond.getAsBoolean();
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Moves the main looper's clock on with the wall clock until check holds; fails after ms with what the server got. */
    public static void waitFor(Check check, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                for (LocalServer.Request r : new ArrayList<>(LocalServer.start().received)) System.out.println("RECEIVED " + r.method + " " + r.path + " " + r.query);
                throw new AssertionError("timed out");
            }
            // Robolectric's clock stands still: move it on so the queues' delayed tasks come due.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** What the game object heard, in order: "function|message|cpadsid". */
    public static List<String> heard() {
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

    public static boolean heard(String function) {
        for (String h : heard()) if (h.startsWith(function + "|")) return true;
        return false;
    }

    /** Waits for the function to reach the game; fails with what it heard. */
    public static void await(String function, long fakeMs) {
        assertTrue(function + " not in " + heard(), run(() -> heard(function), fakeMs));
    }

    /** The next intent the app or its activities started that matches, or null (others are dropped). */
    public static Intent started(Predicate<Intent> which) {
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (which.test(i)) return i;
        }
        return null;
    }

    public static Predicate<Intent> of(Class<?> cls) {
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
    }

    /** Runs until the app starts an activity of the class; fails otherwise. */
    public static Intent awaitStarted(Class<?> cls, long fakeMs) {
        Intent[] found = new Intent[1];
        assertTrue(cls.getSimpleName() + " not started", run(() -> (found[0] = started(of(cls))) != null, fakeMs));
        return found[0];
    }

    /** The first tracking event of the act the report server received, or null. */
    public static Map<String, String> tracked(String act) {
        List<Map<String, String>> list = AnalyticsRoutes.list(LocalServer.start(), AnalyticsRoutes.KEY_TRACKING);
        synchronized (list) {
            for (Map<String, String> m : list) if (act.equals(m.get("__act"))) return m;
        }
        return null;
    }

    /** How many requests for the path the server received. */
    public static long requests(String path) {
        List<LocalServer.Request> all = LocalServer.start().received;
        synchronized (all) {
            return all.stream().filter(r -> r.path.equals(path)).count();
        }
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}

package com.up.ads.analysis;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.up.ads.analysis.sdk.api.AnalysisApi;
import com.up.ads.analysis.util.codec.PayloadCodec;
import com.up.channel.UpAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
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
 * The built-in analytics pipeline: UpAnalysis -> (HolaAnalysis, ChannelS stand-ins) -> AnalysisCore ->
 * AnalysisApi -> SQLite -> batches posted to the server stand-in; kept on a failed upload and sent
 * again later, and held while offline until the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsPipelineTest {
    private static final char SEP = '\u0001';

    @Test
    public void eventsReachServerAndFailedUploadsAreKept() throws Exception {
        LocalServer server = LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = AnalyticsRoutes.list(server, AnalyticsRoutes.KEY_EVENTS);

        UpAnalysis.init(app, "product-1", "channel-1");
        UpAnalysis.log(app, "evt_key");
        UpAnalysis.log(app, "evt_value", "v1");
        Map<String, String> map = new HashMap<>();
        map.put("a", "1");
        UpAnalysis.log(app, "evt_map", map);

        waitFor(() -> has(events, "evt_key") && has(events, "evt_value") && has(events, "evt_map"), 20000);
        assertTrue(has(events, "_CI"));
        assertFalse(UpAnalysis.getUserId().isEmpty());
        assertEquals("product-1", UpAnalysis.getProductId(app));
        String value = find(events, "evt_value");
        assertEquals(PayloadCodec.encode("v1"), value.split(String.valueOf(SEP), -1)[4]);

        // A failed upload keeps the row (one more failure counted) and it goes out later.
        server.store.put(AnalyticsRoutes.KEY_FAIL_UPLOAD, true);
        UpAnalysis.log(app, "evt_later");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("beldedor_ads_analysis.db").getPath(), null, 0);
        waitFor(() -> failures(db, "evt_later") >= 1, 20000);
        assertFalse(has(events, "evt_later"));
        server.store.remove(AnalyticsRoutes.KEY_FAIL_UPLOAD);
        db.execSQL("UPDATE EventTable2 SET failtime = 0 WHERE key = ?", new Object[]{"evt_later"});
        AnalysisApi.flush();
        waitFor(() -> has(events, "evt_later"), 20000);
        waitFor(() -> failures(db, "evt_later") < 0, 10000);

        // Offline, the batch waits in the upload queue with its row kept; the connectivity
        // broadcast that tells of the network's return sends it, and nothing else does.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        UpAnalysis.log(app, "evt_offline");
        waitFor(() -> "2".equals(sendState(db, "evt_offline")), 10000);
        idle(1000);
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        idle(1000);
        assertFalse(has(events, "evt_offline"));
        assertEquals("2", sendState(db, "evt_offline"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> has(events, "evt_offline") && sendState(db, "evt_offline") == null, 10000);
        db.close();
    }

    private static String sendState(SQLiteDatabase db, String key) {
        try (Cursor c = db.rawQuery("SELECT sendState FROM EventTable2 WHERE key = ?", new String[]{key})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static int failures(SQLiteDatabase db, String key) {
        try (Cursor c = db.rawQuery("SELECT extra_int FROM EventTable2 WHERE key = ?", new String[]{key})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private static boolean has(List<String> records, String key) {
        return find(records, key) != null;
    }

    private static String find(List<String> records, String key) {
        for (String r : new ArrayList<>(records)) {
            String[] f = r.split(String.valueOf(SEP), -1);
            if (f.length > 3 && f[3].equals(key)) return r;
        }
        return null;
    }
}

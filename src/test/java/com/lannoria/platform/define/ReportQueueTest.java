/*
 * Checks that reports made with no active network are kept as rows in report_msg and sent later.
 * The test clears the network, queues two reports, restores the network so that a third report of
 * event 5 takes its waiting bill along, and then calls startUpInit to send the remaining one.
 * waiting reads the rows, and received reads what the local server stored.
 */
package com.lannoria.platform.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lannoria.platform.ZGSDKHelper;
import com.melrevo.database.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.MelrevoRoutes;
import start.Start;

/** ReportConstant.reportData through Reporter to the collector; offline the reports wait in report.db. */
@RunWith(RobolectricTestRunner.class)
public class ReportQueueTest {

    /** The bills of the kept rows. */
    static List<String> waiting(Context context) {
        List<String> bills = new ArrayList<>();
        DBManager db = DBManager.getInstance(context);
        SQLiteDatabase database = db.openDatabase();
        // ORDER BY _id returns the bills in the order they were inserted, so the list assertions
        // in the test also check that order.
        Cursor c = database.rawQuery("SELECT bills FROM report_msg ORDER BY _id", null);
        while (c.moveToNext()) bills.add(c.getString(0));
        c.close();
        // Pairs with the openDatabase call above on the same DBManager instance.
        db.closeDatabase();
        return bills;
    }

    /** "eventId/subEventId bills" of each report the collector got that carries the marker. */
    @SuppressWarnings("unchecked")
    static List<String> received(String marker) {
        List<String> out = new ArrayList<>();
        Object list = LocalServer.start().store.get(MelrevoRoutes.STORE_REPORTS);
        // The store may hold no report list until a first report arrives, so a missing list reads
        // as no reports.
        if (list != null) {
            // Iterates under the list's own lock, the same object that synchronized (list) guards
            // here.
            synchronized (list) {
                for (Map<String, String> r : (List<Map<String, String>>) list) {
                    // The marker is matched with contains, so "i5c" also finds the combined bill
                    // "i5a|i5c".
                    if (r.get("bills").contains(marker)) out.add(r.get("eventId") + "/" + r.get("subEventId") + " " + r.get("bills"));
                }
            }
        }
        return out;
    }

    @Test
    public void offlineReportsWaitInTheDatabaseAndGoOutLater() {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager cm = Shadows.shadowOf(manager);
        // Keeps the current network info so it can be restored later; setActiveNetworkInfo(null)
        // makes the app see no connection.
        NetworkInfo network = manager.getActiveNetworkInfo();
        cm.setActiveNetworkInfo(null);

        ReportConstant.reportData(5, 5002, "i5a");
        ReportConstant.reportData(8, 8001, "i5b");
        assertEquals(java.util.Arrays.asList("i5a", "i5b"), waiting(app));

        // back online: the next report of an event takes that event's waiting bills along
        cm.setActiveNetworkInfo(network);
        ReportConstant.reportData(5, 5002, "i5c");
        assertTrue(Start.runUntil(() -> received("i5c").size() == 1, 5000));
        // The waiting bill of the same event comes first, joined with '|': "i5a" then "i5c" under
        // 5/5002, while event 8's "i5b" stays in the table.
        assertEquals("5/5002 i5a|i5c", received("i5c").get(0));
        assertEquals(java.util.Arrays.asList("i5b"), waiting(app));

        // the others go out at the next start
        ZGSDKHelper.startUpInit(app);
        // Waits until the server has "i5b" and the table is empty, since both must happen before
        // the check.
        assertTrue(Start.runUntil(() -> received("i5b").size() == 1 && waiting(app).isEmpty(), 5000));
        assertEquals("8/8001 i5b", received("i5b").get(0));
    }
}

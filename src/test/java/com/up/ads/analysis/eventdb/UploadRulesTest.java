/*
 * Exercises the event upload rules directly, without starting the SDK. RequestBatch is fed
 * synthetic rows to check how records are cut into chunks. An HttpSession posts to the local
 * server while a listener records each batch's outcome. An EventDbQueue polls a fresh event table
 * through a DbSession that runs each callback at once on the same database. The tests check chunk
 * sizes, the merging of batches into one post, the four tries of a refused chunk, and which rows a
 * poll marks, drops or leaves. They also check how a success or failure answer deletes rows or
 * puts them back.
 */
package com.up.ads.analysis.eventdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.up.ads.analysis.core.AnalysisManager;
import com.up.ads.analysis.core.DbSession;
import com.up.ads.analysis.db.core.DbHelper;
import com.up.ads.analysis.db.task.DbCallback;
import com.up.ads.analysis.db.task.DbOrder;
import com.up.ads.analysis.net.request.HttpSession;
import com.up.ads.analysis.net.request.RequestBatch;
import com.up.ads.analysis.net.request.RequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import localserver.AnalyticsRoutes;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The batching and retry rules of the event upload: chunk sizes (RequestBatch), merging and
 * retries (HttpSession against the server stand-in), and which rows a poll sends, keeps, drops or
 * puts back (EventDbQueue on the event table).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {

    /**
     * Builds count rows with ids starting at from. Each value is exactly length characters: length
     * - 1 x's followed by a closing ';'.
     */
    private static List<Map<String, Object>> rows(int from, int count, int length) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id = from; id < from + count; id++) {
            Map<String, Object> row = new HashMap<>();
            row.put("ID", id);
            row.put("value", String.join("", Collections.nCopies(length - 1, "x")) + ";");
            list.add(row);
        }
        return list;
    }

    @Test
    public void chunksStayUnderTheLengthLimits() {
        // Up to 49152 chars while under 100 records, then up to 16384 chars in all.
        RequestBatch small = new RequestBatch(rows(1, 200, 100));
        // With 100-char records, 99 records make 9900 chars, well under 49152. Past 99 records the
        // 16384 cap applies: 163 records make 16300, while 164 would make 16400, so the first
        // chunk is 16300 chars.
        assertEquals(16300, small.rebuildChunk().length());
        assertEquals(163, small.getBatchSize());
        // getIdString lists each id followed by a comma, so it ends in ",163,".
        assertTrue(small.getIdString().startsWith("1,2,") && small.getIdString().endsWith(",163,"));
        // The second chunk takes the 37 records left, 3700 chars in all.
        assertEquals(37, small.rebuildChunk().length() / 100);
        assertFalse(small.hasMoreData());

        RequestBatch big = new RequestBatch(rows(1, 60, 1000));
        // 1000-char records reach 49000 chars at 49 records, and a 50th would pass 49152. So the
        // first chunk holds 49 records and the next one the remaining 11.
        big.rebuildChunk();
        assertEquals(49, big.getBatchSize());
        big.rebuildChunk();
        assertEquals(11, big.getBatchSize());

        // A record longer than the limit still goes, alone.
        RequestBatch huge = new RequestBatch(rows(1, 2, 60000));
        // A 60000-char record is over both limits, yet a chunk still takes it, alone, and stops
        // there.
        assertEquals(60000, huge.rebuildChunk().length());
        assertEquals("1,", huge.getIdString());
    }

    @Test
    public void smallBatchesMergeAndARefusedChunkIsTriedFourTimes() throws Exception {
        LocalServer server = LocalServer.start();
        AnalysisManager.getInstance().getConfig().userId = "u-rules";
        List<Object[]> done = Collections.synchronizedList(new ArrayList<Object[]>());
        HttpSession session = new HttpSession();
        // The listener records the chunk's id string, the outcome and buildIdString, and it always
        // reports the network as connected.
        session.setListener(new RequestListener() {
            @Override
            public void onRequestComplete(RequestBatch batch, boolean succeed) {
                done.add(new Object[]{batch.getIdString(), succeed, batch.buildIdString()});
            }

            @Override
            public boolean isNetworkConnected() {
                return true;
            }
        });

        // Three batches submitted together go out as one post.
        List<String> events = AnalyticsRoutes.list(server, AnalyticsRoutes.KEY_EVENTS);
        session.submitData(rows(1, 10, 20));
        session.submitData(rows(11, 10, 20));
        session.submitData(rows(21, 10, 20));
        // A single completion for three submissions shows that the three batches of 10 went out as
        // one post of 30 events.
        waitFor(() -> done.size() == 1);
        assertEquals(1, uploads(server));
        assertEquals(30, events.size());
        assertEquals(true, done.get(0)[1]);

        // Refused: the first try and three more, then the batch is given up, with the ids of the
        // chunk and of every record not yet sent.
        server.store.put(AnalyticsRoutes.KEY_FAIL_UPLOAD, true);
        // Each 60000-char record makes its own chunk, so the refused chunk holds record 100 alone.
        session.submitData(rows(100, 3, 60000));
        waitFor(() -> done.size() == 2);
        // Five uploads: the earlier merged post, plus the first try and three retries of the
        // refused chunk.
        assertEquals(1 + 4, uploads(server));
        assertEquals(false, done.get(1)[1]);
        // Unlike getIdString, buildIdString joins the ids with no trailing comma.
        assertEquals("100,101,102", done.get(1)[2]);
        server.store.remove(AnalyticsRoutes.KEY_FAIL_UPLOAD);
    }

    @Test
    public void aPollSendsDueRowsAndTheAnswerDeletesOrPutsThemBack() throws Exception {
        // DbHelper creates the event table in a new database named rules.db.
        SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication(), "rules.db", null, 1).getWritableDatabase();
        long now = System.currentTimeMillis();
        // 205 level-1 rows are more than the poll below marks.
        insert(db, "bulk", 1, 0, 0, 205);
        insert(db, "high", 3, 0, 0, 1);
        insert(db, "given_up", 3, 0, 17, 1);        // failed more than 16 times: dropped
        insert(db, "just_failed", 3, now - 5000, 1, 1); // failed 5 s ago: waits 20 s
        // This row failed 30 s ago, past the 20 s wait, so it is due again.
        insert(db, "failed_before", 3, now - 30000, 1, 1);

        EventDbQueue queue = new EventDbQueue();
        // execute runs the callback synchronously on the same db, so the effects of queryEvents
        // can be read as soon as it returns.
        queue.setSession(new DbSession() {
            @Override
            public boolean hasUserId() {
                return true;
            }

            @Override
            public void execute(DbCallback callback, Object value) {
                callback.onDatabaseReady(new DbOrder(value), db);
            }

            @Override
            public boolean isNetworkAvailable() {
                return false; // the upload queue holds what it gets
            }
        });
        queue.queryEvents(db);
        assertEquals(0, count(db, "key = 'given_up'"));
        // The 200 rows marked 2 include high and failed_before. So 198 of the 205 bulk rows are
        // marked, and 7 stay at 1.
        assertEquals(200, count(db, "sendState = '2'"));
        assertEquals(1, count(db, "key = 'high' AND sendState = '2'"));
        assertEquals(1, count(db, "key = 'failed_before' AND sendState = '2'"));
        assertEquals(1, count(db, "key = 'just_failed' AND sendState = '1'"));

        // The answer for a chunk of two rows: a failure puts them back counted, success deletes them.
        int high = id(db, "high"), failedBefore = id(db, "failed_before");
        // Each batch is chunked before its answer is applied, as in a real upload.
        RequestBatch batch = new RequestBatch(ids(high, failedBefore));
        batch.rebuildChunk();
        queue.onRequestComplete(batch, false);
        // Failure puts the row back at sendState 1, raises failed_before's count from 1 to 2, and
        // stamps failtime with the current time.
        assertEquals("1", field(db, high, "sendState"));
        assertEquals("2", field(db, failedBefore, "extra_int"));
        assertTrue(Long.parseLong(field(db, high, "failtime")) >= now);
        batch = new RequestBatch(ids(high, failedBefore));
        batch.rebuildChunk();
        queue.onRequestComplete(batch, true);
        // Success deletes both rows, so the lookup finds no row and returns null.
        assertNull(field(db, high, "sendState"));
        assertNull(field(db, failedBefore, "sendState"));
        db.close();
    }

    /**
     * Builds one row per given id, each with the short value "r<id>;".
     */
    private static List<Map<String, Object>> ids(int... ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id : ids) {
            Map<String, Object> row = new HashMap<>();
            row.put("ID", id);
            row.put("value", "r" + id + ";");
            list.add(row);
        }
        return list;
    }

    /**
     * Inserts times identical rows marked ready (sendState 1), each with the given level, last
     * failure time, and failure count in extra_int.
     */
    private static void insert(SQLiteDatabase db, String key, int level, long failtime, int failures, int times) {
        for (int i = 0; i < times; i++) {
            ContentValues v = new ContentValues();
            v.put("key", key);
            v.put("value", key + ";");
            v.put("level", level);
            v.put("date", System.currentTimeMillis());
            v.put("sendState", "1");
            v.put("failtime", failtime);
            v.put("extra_int", failures);
            db.insert(DbHelper.TABLE, null, v);
        }
    }

    /**
     * where is pasted into the SQL as it stands, so callers write quoted literals.
     */
    private static int count(SQLiteDatabase db, String where) {
        try (Cursor c = db.rawQuery("SELECT count(*) FROM EventTable2 WHERE " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static int id(SQLiteDatabase db, String key) {
        try (Cursor c = db.rawQuery("SELECT ID FROM EventTable2 WHERE key = ?", new String[]{key})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Returns null when no row has that id, which is how the tests check for deletion.
     */
    private static String field(SQLiteDatabase db, int id, String column) {
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM EventTable2 WHERE ID = " + id, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Counts the posts to /analysis/upload, iterating over a copy of the received list.
     */
    private static int uploads(LocalServer server) {
        int n = 0;
        for (LocalServer.Request r : new ArrayList<>(server.received)) {
            if (r.path.equals("/analysis/upload")) n++;
        }
        return n;
    }

    interface Check {
        boolean ok();
    }

    /**
     * Polls for up to 20 s and throws AssertionError on timeout. Each round idles the main looper
     * 50 ms, so tasks posted to it run, then sleeps 20 ms for other threads.
     */
    private static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}

/*
 * Checks DownQueue against files the LocalServer serves. The first test leaves a half-finished
 * download on disk (5000 bytes plus a saved PieceRecord) and checks that start(quest) resumes with
 * a "bytes=5000-" Range request, rebuilds the whole file and deletes the ".cfg" record. The second
 * queues a request with no fileSize ahead of a one-byte request and checks that the first fails
 * with code 1002 while the second still completes. Results arrive asynchronously, so each test
 * waits on a CountDownLatch that the callbacks count down.
 */
package com.up.ads.tool.down;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import localserver.AnalyticsRoutes;
import localserver.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/** The resumable download queue fetches a file with Range requests from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownQueueTest {
    @Test
    public void downloadsAndResumesFromRecord() throws Exception {
        LocalServer server = LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        byte[] data = new byte[200000];
        // The byte value changes with the index (i = 9 gives 279, stored as 23), so data written
        // at a wrong offset shows up in assertArrayEquals.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
        AnalyticsRoutes.putFile(server, "files/res/pack.bin", data);

        File target = new File(app.getFilesDir(), "down/pack.bin");
        // A partial file and its record, as a stopped download leaves them.
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), Arrays.copyOf(data, 5000));
        // The record's URL and path are the same as the quest's below, which is how the queue
        // finds the partial download to resume.
        PieceRecord record = new PieceRecord(LocalServer.BASE + "files/res/pack.bin", target.getPath());
        record.setFileLength(data.length);
        // One piece spanning bytes 0 to 199999, the whole file.
        record.addPiece(0, data.length - 1, 0);
        // Marks 5000 bytes of that piece as done, matching the 5000 bytes written to disk, so the
        // resume offset is 5000.
        record.addDownloaded(5000, 0);
        record.saveRecord();

        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> result = new AtomicReference<>();
        ResQuest quest = new ResQuest();
        quest.url = LocalServer.BASE + "files/res/pack.bin";
        quest.savepath = target.getPath();
        // The size must be given; the second test shows that a request left at 0 fails.
        quest.fileSize = data.length;
        quest.processCallback = new DownQueue.DownCallback() {
            @Override
            public void onReceive(long cur, long total, long speed) {
            }

            @Override
            public void onDownSuccess(ResQuest resQuest) {
                result.set("ok");
                done.countDown();
            }

            @Override
            public void onDownFail(Exception e, int responseCode, ResQuest resQuest) {
                // Puts the response code and cause into the result, so the assertion message at
                // the check below shows why it failed.
                result.set("fail " + responseCode + " " + e.getCause());
                done.countDown();
            }
        };
        DownQueue queue = new DownQueue();
        queue.start(quest);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(result.get(), "ok".equals(result.get()));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // The record lives beside the target as path + ".cfg"; it is gone once the download
        // completes.
        assertTrue(!new File(target.getPath() + ".cfg").exists());
        boolean ranged = false;
        for (LocalServer.Request r : server.received) {
            // The header name is looked up in lower case, as the LocalServer request keeps it.
            if (r.path.equals("/files/res/pack.bin") && "bytes=5000-".equals(r.headers.get("range"))) ranged = true;
        }
        assertTrue(ranged);
    }

    @Test
    public void oneByteFileDownloadsAndUnsetSizeFailsWithoutStallingTheQueue() throws Exception {
        LocalServer server = LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsRoutes.putFile(server, "files/res/one.bin", new byte[]{42});
        AnalyticsRoutes.putFile(server, "files/res/unset.bin", new byte[]{1, 2, 3});

        // One count for each of the two queued requests, whether it succeeds or fails.
        CountDownLatch done = new CountDownLatch(2);
        // Written from the queue's callbacks and read by the test thread, hence the concurrent
        // map, keyed by URL.
        java.util.Map<String, String> results = new java.util.concurrent.ConcurrentHashMap<>();
        DownQueue.DownCallback callback = new DownQueue.DownCallback() {
            @Override
            public void onReceive(long cur, long total, long speed) {
            }

            @Override
            public void onDownSuccess(ResQuest resQuest) {
                results.put(resQuest.url, "ok");
                done.countDown();
            }

            @Override
            public void onDownFail(Exception e, int responseCode, ResQuest resQuest) {
                results.put(resQuest.url, "fail " + responseCode);
                done.countDown();
            }
        };
        // The size is not given (0), so nothing can be fetched: it fails and the next one runs.
        ResQuest unset = new ResQuest();
        unset.url = LocalServer.BASE + "files/res/unset.bin";
        unset.savepath = new File(app.getFilesDir(), "down/unset.bin").getPath();
        unset.processCallback = callback;
        ResQuest one = new ResQuest();
        one.url = LocalServer.BASE + "files/res/one.bin";
        one.savepath = new File(app.getFilesDir(), "down/one.bin").getPath();
        // A single byte is the smallest size a request can give.
        one.fileSize = 1;
        one.processCallback = callback;

        DownQueue queue = new DownQueue();
        // The unset request goes first, so the one-byte request only completes if the failure does
        // not hold up the queue.
        queue.addDownResQuest(unset);
        queue.addDownResQuest(one);
        // The no-argument start runs what addDownResQuest queued; the first test passes its quest
        // directly instead.
        queue.start();
        assertTrue(results.toString(), done.await(20, TimeUnit.SECONDS));
        // 1002 is the queue's own code for this failure, not an HTTP status.
        assertTrue(results.toString(), "fail 1002".equals(results.get(unset.url)));
        assertTrue(results.toString(), "ok".equals(results.get(one.url)));
        assertArrayEquals(new byte[]{42}, Files.readAllBytes(new File(one.savepath).toPath()));
    }
}

/*
 * Reports are collected in sPending, which report() and send() share and only change under the
 * class lock. The first report arms SEND_TASK on the work thread via schedule(). When it fires,
 * SEND_TASK moves send() onto the HTTP pool. send() takes the whole pending list as one batch,
 * fills the device block lazily, and posts the batch. A failed batch goes back to the front of the
 * list, and a new send is armed only while the retry budget lasts.
 */
package com.up.ads.reporter;

import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.http.HttpClient;
import com.up.channel.ReportConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the ad lifecycle reports (EventReporter) to the report server in batches: a report waits
 * a few seconds (so its caller can still fill it in) and goes out with the others of that time, as
 * {"device":{...},"events":[{event, source, pid, platform, ad_group_id, time}, ...]}, answered by
 * {"status":200}. A batch that fails is kept for the next send.
 */
public class ReportDispatcher {
    private static final long SEND_DELAY_MS = 3000;
    private static final long RETRY_DELAY_MS = 10000;
    private static final int MAX_RETRIES = 3;
    private static final int MAX_KEPT = 500;

    /**
     * Read without the lock on each report() call, so it is volatile to make a switch from another
     * thread visible at once.
     */
    private static volatile boolean sEnabled = true;
    private static final List<ReportEntry> sPending = new ArrayList<>();
    /**
     * True from the moment a send is armed until send() starts, so a burst of reports arms only
     * one task.
     */
    private static boolean sScheduled;
    private static int sFailures;
    private static DeviceInfo sDevice;

    /**
     * A single constant instance, so the work handler can hold at most one copy of it through the
     * sScheduled guard.
     */
    private static final Runnable SEND_TASK = new Runnable() {
        @Override
        public void run() {
            Helper.runInHttpThreadPool(new Runnable() {
                @Override
                public void run() {
                    send();
                }
            });
        }
    };

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static boolean isReportEnabled() {
        return isEnabled();
    }

    /** The switch, from the ad config. */
    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    /** Queues one report and returns it, or null while reporting is off. */
    public static ReportEntry report(String event, String source, String pid, String platform) {
        // Because null comes back while reporting is off, a caller must check it before setting
        // adGroupId on the entry.
        if (!isEnabled() || event == null) {
            return null;
        }
        ReportEntry entry = new ReportEntry();
        entry.event = event;
        entry.source = source;
        entry.pid = pid;
        entry.platform = platform;
        entry.time = System.currentTimeMillis();
        synchronized (ReportDispatcher.class) {
            sPending.add(entry);
            // Keeps at most 500 entries by dropping the oldest first: a 501st report evicts the
            // entry at index 0.
            while (sPending.size() > MAX_KEPT) {
                sPending.remove(0);
            }
            // schedule is static synchronized, so it takes this same class lock; calling it here
            // re-enters the lock without blocking.
            schedule(SEND_DELAY_MS);
        }
        return entry;
    }

    private static synchronized void schedule(long delay) {
        if (!sScheduled) {
            sScheduled = true;
            Helper.runOnWorkThread(SEND_TASK, delay);
        }
    }

    private static void send() {
        List<ReportEntry> batch;
        synchronized (ReportDispatcher.class) {
            // Cleared first, so a report that arrives during the HTTP post arms its own send 3 s
            // later instead of being left waiting.
            sScheduled = false;
            if (sPending.isEmpty()) {
                return;
            }
            // The batch holds the same entry objects, so an adGroupId a caller sets before the
            // JSON is built below still goes out.
            batch = new ArrayList<>(sPending);
            sPending.clear();
        }
        boolean sent = false;
        try {
            synchronized (ReportDispatcher.class) {
                // Collected on the first send and refreshed in place afterwards; the lock guards
                // the shared sDevice.
                if (sDevice == null) {
                    sDevice = DeviceInfoCollector.collectDeviceInfo();
                } else {
                    DeviceInfoCollector.refreshDeviceInfo(sDevice);
                }
            }
            JSONObject body = new JSONObject();
            body.put("device", toJson(sDevice));
            JSONArray events = new JSONArray();
            for (ReportEntry entry : batch) {
                events.put(new JSONObject()
                        .put("event", entry.event)
                        .put("source", entry.source == null ? "" : entry.source)
                        .put("pid", entry.pid == null ? "" : entry.pid)
                        .put("platform", entry.platform == null ? "" : entry.platform)
                        .put("ad_group_id", entry.adGroupId == null ? "" : entry.adGroupId)
                        .put("time", entry.time));
            }
            body.put("events", events);
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=UTF-8");
            String response = HttpClient.post(ReportConfig.getReportUrl() + "ad_event", body.toString(), headers);
            // Anything other than a JSON body with status 200 counts as a failure, including a
            // body that is not JSON, which throws into the catch.
            sent = !response.isEmpty() && new JSONObject(response).optInt("status") == 200;
        } catch (Throwable t) {
            LogHelper.warn("ReportDispatcher send failed: " + t);
        }
        synchronized (ReportDispatcher.class) {
            if (sent) {
                sFailures = 0;
                // Reports queued during the post usually armed a send already; schedule does
                // nothing then.
                if (!sPending.isEmpty()) {
                    schedule(SEND_DELAY_MS);
                }
                return;
            }
            // Put back at the front so entries stay in time order. Example: 498 new entries plus a
            // failed batch of 5 gives 503, and the trim drops the batch's 3 oldest.
            sPending.addAll(0, batch);
            while (sPending.size() > MAX_KEPT) {
                sPending.remove(0);
            }
            // A few tries in a row; after that the reports wait for the next one.
            if (++sFailures <= MAX_RETRIES) {
                schedule(RETRY_DELAY_MS);
            } else {
                sFailures = 0;
            }
        }
    }

    /**
     * A null device gives {}; with org.json, putting a null field value leaves that key out.
     */
    private static JSONObject toJson(DeviceInfo device) throws Exception {
        JSONObject json = new JSONObject();
        if (device != null) {
            json.put("package_name", device.packageName)
                    .put("aid", device.aid)
                    .put("open_id", device.openId)
                    .put("gaid", device.gaid)
                    .put("user_id", device.userId)
                    .put("channel", device.channel)
                    .put("sub_channel", device.subChannel)
                    .put("os", device.os)
                    .put("brand", device.brand)
                    .put("model", device.model)
                    .put("build_version", device.buildVersion)
                    .put("version_name", device.versionName)
                    .put("sdk_version", device.sdkVersion)
                    .put("display", device.display);
        }
        return json;
    }
}

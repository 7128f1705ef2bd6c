/* Stand-in for the maio SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package jp.maio.sdk.android;

import android.app.Activity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.StandIn;

/**
 * One listener for the process. After init every zone of the system property
 * "standin.maio.zones" (comma list, default "zone1") loads and becomes showable.
 */
public class MaioAds {
    private static volatile MaioAdsListener sListener;
    private static final Set<String> READY = Collections.synchronizedSet(new HashSet<String>());

    public static void init(Activity activity, final String mediaId, MaioAdsListener listener) {
        sListener = listener;
        StandIn.record("maio init " + mediaId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (mediaId == null || mediaId.isEmpty()) {
                    if (sListener != null) sListener.onFailed(FailNotificationReason.RESPONSE, "");
                    return;
                }
                if (sListener != null) sListener.onInitialized();
                for (String zone : System.getProperty("standin.maio.zones", "zone1").split(",")) {
                    load(zone.trim());
                }
            }
        });
    }

    private static void load(final String zoneId) {
        StandIn.load("maio", zoneId, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                if (filled) {
                    READY.add(zoneId);
                    if (sListener != null) sListener.onChangedCanShow(zoneId, true);
                } else if (sListener != null) {
                    sListener.onFailed(FailNotificationReason.AD_STOCK_OUT, zoneId);
                }
            }
        });
    }

    public static boolean canShow(String zoneId) {
        return zoneId != null && READY.contains(zoneId);
    }

    public static void show(final String zoneId) {
        if (!READY.remove(zoneId)) return;
        final long started = System.currentTimeMillis();
        StandIn.show("maio", zoneId, true, new StandIn.ShowSteps() {
            @Override
            public void opened() {
                if (sListener == null) return;
                sListener.onChangedCanShow(zoneId, false);
                sListener.onOpenAd(zoneId);
                sListener.onStartedAd(zoneId);
            }

            @Override
            public void clicked() {
                if (sListener != null) sListener.onClickedAd(zoneId);
            }

            @Override
            public void completed() {
                int played = (int) ((System.currentTimeMillis() - started) / 1000);
                // Both play time and duration are the elapsed wall-clock seconds and skipped is
                // always false, whereas maio passes the video's length as duration and whether it
                // was skipped.
                if (sListener != null) sListener.onFinishedAd(played, false, played, zoneId);
            }

            @Override
            public void closed() {
                if (sListener != null) sListener.onClosedAd(zoneId);
                load(zoneId);
            }
        });
    }

    /**
     * Returns a fixed label in this stub, unlike maio, which reports the SDK's own version.
     */
    public static String getSdkVersion() {
        return "standin-1.0";
    }
}

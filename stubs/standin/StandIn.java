/*
 * Stand-in helper, not an ad SDK: shared by the ad-network stand-ins under stubs/ (AdMob, Amazon,
 * AppLovin, Chartboost, Facebook Audience Network, IronSource, Nend, AdColony, Maio, Unity Ads,
 * myTarget, Vungle) and the analytics stand-ins (AppsFlyer, Flurry). A stand-in network fills a request whose id is not empty, unless the system
 * property "standin.nofill" (comma list) names the network or the id. Answers come on the main
 * thread like a real SDK's. A video plays for "standin.watch.ms" (default 30000) ms, an
 * interstitial stays "standin.show.ms" (default 5000) ms; "standin.click" makes the user click.
 * Every call is recorded in events.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandIn {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static Handler sMain;

    private StandIn() {
    }

    private static synchronized Handler main() {
        if (sMain == null) {
            sMain = new Handler(Looper.getMainLooper());
        }
        return sMain;
    }

    public static void record(String event) {
        events.add(event);
    }

    public static void post(Runnable r) {
        main().post(r);
    }

    public static void postDelayed(Runnable r, long ms) {
        main().postDelayed(r, ms);
    }

    /** Whether the network fills a request for the id. */
    public static boolean fills(String network, String id) {
        if (id == null || id.trim().isEmpty()) {
            return false;
        }
        for (String token : System.getProperty("standin.nofill", "").split(",")) {
            String t = token.trim();
            if (!t.isEmpty() && (t.equals(network) || t.equals(id))) {
                return false;
            }
        }
        return true;
    }

    public static long watchMillis() {
        return Long.getLong("standin.watch.ms", 30000L);
    }

    public static long showMillis() {
        return Long.getLong("standin.show.ms", 5000L);
    }

    public static boolean clicks() {
        return Boolean.getBoolean("standin.click");
    }

    /** Loads after a short network delay and reports fill or no fill. */
    public static void load(final String network, final String id, final LoadResult result) {
        record(network + " load " + id);
        post(new Runnable() {
            @Override
            public void run() {
                boolean filled = fills(network, id);
                record(network + (filled ? " filled " : " nofill ") + id);
                result.done(filled);
            }
        });
    }

    /** Shows a full-screen ad: opened, clicked (if the user clicks), completed, closed. */
    public static void show(final String network, final String id, final boolean video, final ShowSteps steps) {
        record(network + " show " + id);
        post(new Runnable() {
            @Override
            public void run() {
                steps.opened();
                if (clicks()) {
                    steps.clicked();
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (video) {
                            steps.completed();
                        }
                        steps.closed();
                        record(network + " closed " + id);
                    }
                }, video ? watchMillis() : showMillis());
            }
        });
    }

    public interface LoadResult {
        void done(boolean filled);
    }

    public static abstract class ShowSteps {
        public abstract void opened();

        public void clicked() {
        }

        public void completed() {
        }

        public abstract void closed();
    }
}

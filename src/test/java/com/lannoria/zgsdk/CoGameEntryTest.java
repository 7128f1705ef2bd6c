/*
 * Drives the SDK's entry points the way another app reaches them, under Robolectric, against a
 * local HTTP server whose recorded requests and stored reports are the evidence. Several tests
 * first launch the game and log in through Start. They then start ZGSDKActivity with a work_type
 * extra, wait until it finishes, and read its result code and result intent. The service and
 * broadcast tests instead poll the server's store until a report appears. lastTo picks the last
 * request on one path, so requests from earlier steps in the same test do not interfere.
 */
package com.lannoria.zgsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.lannoria.basic.GameActivity;
import com.lannoria.platform.model.ZGUserInfo;
import com.melrevo.log.ZGLog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import localserver.LocalServer;
import localserver.MelrevoRoutes;
import start.Start;

import static org.junit.Assert.*;

/**
 * What other apps (co-games) start in this one: ZGSDKActivity's work types, ZGSDKService's reports,
 * the install-referrer broadcast; and the network-state receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class CoGameEntryTest {

    /**
     * The Robolectric application, set again in each setUp; used to build intents, send broadcasts
     * and resolve string resources.
     */
    private Application app;

    @Before
    public void setUp() {
        // Started before every test so the SDK has a server to reach; the tests call
        // LocalServer.start() again later to read its received requests and store.
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Sends body as UTF-8 when one is given, which turns the request into a POST because
     * setDoOutput is set, otherwise a GET, and returns the whole response text. The \A delimiter
     * makes the Scanner read the stream as one token, and an empty response gives "" because
     * hasNext is false; a status of 400 or above makes getInputStream throw.
     */
    public static String http(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** The user as the game's login leaves it: the started game's scripts log in. */
    public static ZGUserInfo signIn(GameActivity game) {
        // The login script's answer must carry errorCode "1"; the user info is then read back from
        // the ZGSDK singleton.
        assertEquals("1", Start.login(game).optString("errorCode"));
        return ZGSDK.getInstance().getUserInfo();
    }

    private static GameActivity game() {
        // Launches the app as the launcher would, with an ACTION_MAIN and CATEGORY_LAUNCHER
        // intent, and returns the running GameActivity.
        return Start.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true).get();
    }

    private static Activity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so the work type begins at
        // once; runUntil then waits, up to its 8000 limit, for the activity to finish itself. The
        // activity is returned whether or not it finished, which the zgcustom check relies on.
        Activity a = Robolectric.buildActivity(ZGSDKActivity.class, intent).setup().get();
        Start.runUntil(a::isFinishing, 8000);
        return a;
    }

    private static ShadowActivity run(Intent intent) {
        return Shadows.shadowOf(start(intent));
    }

    /**
     * The work to do is chosen only by the work_type extra on an explicit intent for
     * ZGSDKActivity; callers add the extras that type reads.
     */
    private Intent work(String type) {
        return new Intent(app, ZGSDKActivity.class).putExtra("work_type", type);
    }

    /**
     * Scans a snapshot of every request the server received and keeps the last one whose path
     * matches exactly, or null if none did; copying first keeps the loop clear of requests added
     * while it runs.
     */
    private static LocalServer.Request lastTo(String path) {
        LocalServer.Request last = null;
        for (LocalServer.Request r : new ArrayList<>(LocalServer.start().received)) {
            if (r.path.equals(path)) last = r;
        }
        return last;
    }

    @Test
    public void loginOfACoGameAuthenticatesTheUserAndAnswersTheUserInfo() throws Exception {
        ZGUserInfo user = signIn(game());
        // The token from the game's own login; the co-game authentication must send it and get a
        // different one back.
        String oldToken = user.getToken();
        // Extras as a co-game sends them: its user JSON, its own app id and key, and the co-game
        // SDK version, an int that reaches the server as the string "3".
        ShadowActivity result = run(work("login").putExtra("ly_user_json", "{\"userId\":\"7\"}")
                .putExtra("appId", "2002").putExtra("appKey", "key-2002").putExtra("CoZgsdkVer", 3));

        // 100 is the success result code of the login work type; its failure path answers 101.
        assertEquals(100, result.getResultCode());
        // params() gives the request's parameters by name; the co-game's appId arrives as gameId.
        Map<String, String> sent = lastTo("/v3/user/authentication").params();
        assertEquals("2002", sent.get("gameId"));
        assertEquals("key-2002", sent.get("appKey"));
        assertEquals("3", sent.get("CoZgsdkVer"));
        assertEquals(oldToken, sent.get("token"));
        // login_data holds the server's answer as JSON: the same userId as the game's session, a
        // fresh token and a non-empty time.
        JSONObject login = new JSONObject(result.getResultIntent().getStringExtra("login_data"));
        assertEquals(user.getUserId(), login.getString("userId"));
        assertNotEquals(oldToken, login.getString("token"));
        assertFalse(login.getString("time").isEmpty());
        // common_param is a query-style string that includes userId=<id> of the session user.
        assertTrue(result.getResultIntent().getStringExtra("common_param").contains("userId=" + user.getUserId()));

        // the refreshed token is the session's now: a second co-game login goes through with it
        assertEquals(100, run(work("login").putExtra("ly_user_json", "{}").putExtra("appId", "2003")).getResultCode());
    }

    @Test
    public void loginFailsWithoutTheUserJsonOrWhenTheServerRefuses() throws Exception {
        signIn(game());
        // No ly_user_json extra at all: the result is 101 with the please-login-first text in
        // login_data.
        ShadowActivity noUser = run(work("login"));
        assertEquals(101, noUser.getResultCode());
        assertEquals(app.getString(R.string.cysdk_please_login_first_exterior),
                noUser.getResultIntent().getStringExtra("login_data"));
        // zen_code carries a ZGErrorCode as a Serializable extra.
        assertEquals(ZGErrorCode.LOGIN_FAILURE, noUser.getResultIntent().getSerializableExtra("zen_code"));

        // no appId: the server refuses the authentication
        ShadowActivity refused = run(work("login").putExtra("ly_user_json", "{}"));
        assertEquals(101, refused.getResultCode());
        assertEquals(ZGErrorCode.LOGIN_FAILURE, refused.getResultIntent().getSerializableExtra("zen_code"));
        // The failure text is the network layer's message for a response whose ret is 0, the same
        // one MelrevoTest checks.
        assertEquals("web return ret = 0", refused.getResultIntent().getStringExtra("login_data"));
    }

    @Test
    public void customerServiceAndHomePayWorkTypes() throws Exception {
        // the customer-service plugin is absent: the work type just closes, with no result
        Activity customer = start(work("zgcustom").putExtra("gameId", "2002"));
        ShadowActivity custom = Shadows.shadowOf(customer);
        assertTrue(customer.isFinishing());
        // Finishing without setResult leaves RESULT_CANCELED and no result intent.
        assertEquals(Activity.RESULT_CANCELED, custom.getResultCode());
        assertNull(custom.getResultIntent());
        // without a game id it does nothing and stays
        assertFalse(start(work("zgcustom")).isFinishing());

        signIn(game());
        ZGPayInfo pay = new ZGPayInfo();
        pay.setOrderId("home-1");
        pay.setGoodsname("Coins");
        pay.setPrice("3.00");
        // The pay flow ends in Start.stop, either returned from the wait or thrown while setup()
        // is still running, so the build sits inside the try. Both paths keep the exception so
        // that stoppedAt can tell where the app stopped.
        RuntimeException stop;
        try {
            Robolectric.buildActivity(ZGSDKActivity.class, work("home_pay").putExtra("ZG_payinfo", pay).putExtra("goodsid", 9)).setup();
            stop = Start.stop(8000);
        } catch (RuntimeException e) {
            stop = e;
        }
        // the order is made on the server; the ZEN_GAME pay centre then stops the app at its emptied colour
        assertEquals("Coins", lastTo("/v3/pay/common/getPayType").params().get("itemName"));
        assertEquals("com.lannoria.sdk.ui.PayCenterDialog.show:219", Start.stoppedAt(stop));
    }

    @Test
    public void withoutAUserTheSdkIsStartedAndLogsInBeforeTheWork() throws Exception {
        // Clears the singleton's user by reflection, as if a co-game reached an app with no
        // session.
        java.lang.reflect.Field f = ZGSDK.class.getDeclaredField("mUserInfo");
        f.setAccessible(true);
        f.set(ZGSDK.getInstance(), null);
        // The count taken here lets the slice below check only the requests made by this work
        // type.
        int before = LocalServer.start().received.size();
        Start.passTime(1000); // a second after the last login
        ShadowActivity s = run(work("login").putExtra("ly_user_json", "{}").putExtra("appId", "2004"));
        assertEquals(100, s.getResultCode());
        List<String> paths = new ArrayList<>();
        List<LocalServer.Request> received = new ArrayList<>(LocalServer.start().received);
        for (LocalServer.Request r : received.subList(before, received.size())) {
            paths.add(r.path);
        }
        // indexOf gives the first position of each path; the chain checks init, then mobileLogin,
        // then authentication among this work type's requests, and on failure the message lists
        // every path seen.
        assertTrue(paths.toString(), paths.indexOf("/v3/third/sdk/init") < paths.indexOf("/v3/user/mobileLogin")
                && paths.indexOf("/v3/user/mobileLogin") < paths.indexOf("/v3/user/authentication"));
        // The SDK's own login has filled the singleton's user again.
        assertNotNull(ZGSDK.getInstance().getUserInfo());
    }

    /**
     * True when the stored report list has an entry with this event and sub-event id and, unless
     * bills is null, these bills; false while nothing is stored. Ids are compared as strings, so
     * callers pass "31", not 31.
     */
    private static boolean reported(String event, String sub, String bills) {
        Object list = LocalServer.start().store.get(MelrevoRoutes.STORE_REPORTS);
        if (list == null) return false;
        // A copy of the list is scanned, so reports stored meanwhile do not disturb the loop.
        for (Map<?, ?> m : new ArrayList<>((List<Map<?, ?>>) list)) {
            if (event.equals(m.get("eventId")) && sub.equals(m.get("subEventId"))
                    && (bills == null ? true : bills.equals(m.get("bills")))) return true;
        }
        return false;
    }

    /**
     * Looks for a report of kind gameReport with exactly this data string; it expects the
     * game.reports list to exist already.
     */
    private static boolean gameReported(String data) {
        for (Object o : new ArrayList<>((List<?>) LocalServer.start().store.get("game.reports"))) {
            Map<?, ?> m = (Map<?, ?>) o;
            if ("gameReport".equals(m.get("kind")) && data.equals(m.get("data"))) return true;
        }
        return false;
    }

    /**
     * Creates the service and delivers one start command with flags 0 and start id 1, as one
     * startService call would.
     */
    private void startService(Intent intent) {
        Robolectric.buildService(ZGSDKService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void reportServiceSendsACoGamesReports() {
        // no co-game SDK version: nothing is sent
        startService(new Intent(app, ZGSDKService.class).putExtra("eventId", 31).putExtra("subEventId", 31001)
                .putExtra("bills", "a").putExtra("gameId", "2002"));
        // The same kind of report with CoZgsdkVer set is the one that must reach the server.
        startService(new Intent(app, ZGSDKService.class).putExtra("eventId", 31).putExtra("subEventId", 31002)
                .putExtra("bills", "b").putExtra("gameId", "2002").putExtra("CoZgsdkVer", 3));
        // A reportType of game_report goes to the game-report endpoint instead of the event
        // reports.
        startService(new Intent(app, ZGSDKService.class).putExtra("reportType", "game_report")
                .putExtra("data", "{\"level\":12}").putExtra("isPlat", false).putExtra("gameId", "2002"));
        // Waits for both later reports before checking that the first one was dropped, so that
        // check cannot pass just because nothing has arrived yet.
        assertTrue(Start.runUntil(() -> reported("31", "31002", "b") && gameReported("{\"level\":12}"), 8000));
        assertFalse(reported("31", "31001", null));
        LocalServer.Request sent = lastTo("/v3/report/gameReport");
        // The game report carries isPay "0" and the co-game's game id.
        assertEquals("0", sent.params().get("isPay"));
        assertEquals("2002", sent.params().get("gameId"));
    }

    @Test
    public void installReferrerIsReportedFromTheStoreOrTheBroadcast() {
        // an old store: the referrer comes with the broadcast; one without it reports nothing
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("utm_source", "ads"));
        // Idles the main looper so the first broadcast, which has only utm_source and no referrer
        // extra, is handled before the second.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=ads&utm_medium=cpc"));
        // bills joins the referrer's source and medium with #; on this broadcast path the two
        // fields after them stay empty, giving ads#cpc##.
        assertTrue(Start.runUntil(() -> reported("20", "20001", "ads#cpc##"), 8000));

        // a store with the referrer API: the client is asked
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        Shadows.shadowOf(app.getPackageManager()).installPackage(store);
        // The fake client is given a referrer and an install time; its report's bills begin with
        // source#medium#time#.
        InstallReferrerClient.recordInstall(app.getPackageName(), "utm_source=news&utm_medium=banner", 1700000000L);
        // This broadcast has no referrer extra, so the news/banner report can only come from the
        // client.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()));
        assertTrue(Start.runUntil(() -> {
            Object list = LocalServer.start().store.get(MelrevoRoutes.STORE_REPORTS);
            for (Map<?, ?> m : new ArrayList<>((List<Map<?, ?>>) list)) {
                // Another field follows the install time, so only the prefix is compared.
                if (String.valueOf(m.get("bills")).startsWith("news#banner#1700000000#")) return true;
            }
            return false;
        }, 8000));
    }

    @Test
    public void networkStateReceiverSortsTheNetworkType() {
        // Debug logging is turned on before the broadcasts, and the receiver's JSON lines are read
        // back from ShadowLog under its tag.
        ZGLog.setDebugModel();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // First state: a connected mobile network with the LTE subtype.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Second state: no active network at all.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<String> logged = new ArrayList<>();
        // getLogsForTag returns the tag's entries in logging order, so the two broadcasts appear
        // in sequence; only lines starting with { are kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NetWorkStateReceiver")) {
            if (item.msg.startsWith("{")) logged.add(item.msg);
        }
        // 4G (5) counts as cellular (3); no network is 1
        assertEquals("[{\"netType\":3}, {\"netType\":1}]", logged.toString());
    }
}

/*
 * Drives the game activity's device functions from end to end under Robolectric. Each test calls
 * an action id with a JSON argument through act, then checks either the string returned at once or
 * the event later answered for that id. Shadows of system services (sensors, connectivity, Wi-Fi,
 * telephony, subscriptions) are set before or between calls to choose the branch the function
 * takes. Some tests route paths on LocalServer and check what the function fetched or posted.
 * launch runs before every test and registers the new GameActivity with EngineActionsTest, which
 * act and event then use.
 */
package com.lannoria.gamelib.function;

import com.lannoria.zgsdk.ZGErrorCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.GridView;

import com.lannoria.basic.GameActivity;
import com.lannoria.gamelib.EngineActionsTest;
import com.lannoria.gamelib.JNIDefine;
import com.lannoria.gamelib.PlatEX;
import com.lannoria.gamelib.basic.PathManager;
import com.lannoria.gamelib.function.miniapp.MiniAppManager;
import com.lannoria.gamelib.function.orientation.ZG_OrientationEventListener;
import com.lannoria.gamelib.utils.AvatarHelper;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.utils.BasePrefsUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;
import start.Start;

/** The device functions the game reaches through action(...): each test one function. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFunctionsTest {

    /**
     * Kept so a test can drive the activity's lifecycle, as the share test does with pause and
     * resume.
     */
    ActivityController<GameActivity> controller;
    GameActivity game;
    Application app;

    @Before
    public void launch() {
        controller = Start.launch(new Intent(Intent.ACTION_MAIN), true);
        game = controller.get();
        app = RuntimeEnvironment.getApplication();
        // Registers this test's activity with EngineActionsTest, so act and event talk to it and
        // not to an earlier test's game.
        EngineActionsTest.useGame(game);
    }

    /**
     * Returns the action's immediate string result; actions that answer only through an event
     * return "" here.
     */
    static String act(int id, String json) {
        return EngineActionsTest.act(id, json);
    }

    /**
     * Waits up to 3000 ms for the event answered for id. Tests that expect no answer call
     * EngineActionsTest.event with a shorter wait, so the null comes quickly.
     */
    static JSONObject event(int id) {
        return EngineActionsTest.event(id, 3000);
    }

    @Test
    public void shakeAnswersOnAStrongMoveAndZeroWithoutASensor() throws Exception {
        // With no accelerometer registered, the start-shake action answers "0" at once.
        act(JNIDefine.ACTION_START_SHAKE, "");
        assertEquals("0", event(JNIDefine.ACTION_START_SHAKE).getString("data"));
        // Stopped first, so the start after the sensor is added registers anew against that
        // sensor.
        act(JNIDefine.ACTION_STOP_SHAKE, "");

        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = Shadows.shadowOf(sensors);
        // Adding an accelerometer to the shadow manager lets the next start find a sensor and
        // register a listener.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        act(JNIDefine.ACTION_START_SHAKE, "");
        // A reading near rest (1, 0.5, 9.8) must not count as a shake; 200 ms of silence proves
        // it.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{1f, 0.5f, 9.8f}).build());
        assertNull(EngineActionsTest.event(JNIDefine.ACTION_START_SHAKE, 200));
        // A sharp jump on x (1 to 19) and y (0.5 to 3) counts as a shake and answers "1".
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{19f, 3f, 9.8f}).build());
        assertEquals("1", event(JNIDefine.ACTION_START_SHAKE).getString("data"));
        act(JNIDefine.ACTION_STOP_SHAKE, "");
        // Stop must unregister the listener; an empty list shows that no sensor callbacks remain.
        assertTrue(shadow.getListeners().isEmpty());
    }

    @Test
    public void orientationIsReportedAfterFiveEqualReadings() throws Exception {
        act(JNIDefine.ACTION_REGIST_ORIENTATION, "");
        // The listener is a shared instance, fed degrees directly instead of through a real
        // sensor.
        ZG_OrientationEventListener listener = ZG_OrientationEventListener.getInstance();
        // five readings that are not equal report nothing, even where their buckets add up to 10
        for (int degrees : new int[]{30, 30, 150, 150, 300}) listener.onOrientationChanged(degrees);
        assertNull(EngineActionsTest.event(JNIDefine.ACTION_REGIST_ORIENTATION, 100));
        // Four more readings of 150 after the 300 make four equal in a row, one short of five.
        for (int i = 0; i < 4; i++) listener.onOrientationChanged(150);
        assertNull(EngineActionsTest.event(JNIDefine.ACTION_REGIST_ORIENTATION, 100));
        // The fifth equal reading reports; 150 degrees answers "2".
        listener.onOrientationChanged(150);
        assertEquals("2", event(JNIDefine.ACTION_REGIST_ORIENTATION).getString("data"));
        act(JNIDefine.ACTION_UNREGIST_ORIENTATION, "");
        // After unregistering, even five equal readings answer nothing.
        for (int i = 0; i < 5; i++) listener.onOrientationChanged(150);
        assertNull(EngineActionsTest.event(JNIDefine.ACTION_REGIST_ORIENTATION, 100));
    }

    /** Levels as a modem reports them: lte, evdo, cdma, gsm. */
    public static class Levels extends SignalStrength {
        /**
         * Fixed per-technology levels, returned by the overrides below, so the function's choice
         * of level can be checked without a modem.
         */
        final int lte, evdo, cdma, gsm;

        Levels(int lte, int evdo, int cdma, int gsm) {
            this.lte = lte;
            this.evdo = evdo;
            this.cdma = cdma;
            this.gsm = gsm;
        }

        @Override public int getLteLevel() { return lte; }
        @Override public int getEvdoLevel() { return evdo; }
        @Override public int getCdmaLevel() { return cdma; }
        @Override public int getGsmLevel() { return gsm; }
    }

    @Test
    public void signalStrengthAndNetworkTypeOfWifiAndCellular() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected Wi-Fi network.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        Shadows.shadowOf(wifi).setRssi(-50);
        Shadows.shadowOf(wifi).setLinkSpeed(72);
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Wi-Fi is answered as network type "2".
        assertEquals("2", act(JNIDefine.ACTION_GET_NETWORK_TYPE, ""));
        act(JNIDefine.ACTION_GET_SIGNAL_STRENGTH, "");
        JSONObject data = new JSONObject(event(JNIDefine.ACTION_GET_SIGNAL_STRENGTH).getString("data"));
        assertEquals(2, data.getInt("netType"));
        // The expected level is the platform's five-bucket level for -50 dBm plus one, so levels
        // count from 1.
        assertEquals(WifiManager.calculateSignalLevel(-50, 5) + 1, data.getInt("wifiSignalLevel"));
        // The link speed of 72 is answered with an Mbps suffix.
        assertEquals("72Mbps", data.getString("wifiSpeed"));

        // 2G: the level is the best of the modem's levels, counted from 1
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Grants phone-state access so the telephony queries are allowed.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        // EDGE counts as 2G, and the network type answer becomes "3".
        assertEquals("3", act(JNIDefine.ACTION_GET_NETWORK_TYPE, ""));
        act(JNIDefine.ACTION_GET_SIGNAL_STRENGTH, "");
        // Runs the main-looper work the request posted before the signal changes, so the change
        // set next reaches the function.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // lte 1, evdo 0, cdma 2, gsm 0: the best is cdma 2, and counting from 1 gives 3.
        Shadows.shadowOf(tm).setSignalStrength(new Levels(1, 0, 2, 0));
        data = new JSONObject(event(JNIDefine.ACTION_GET_SIGNAL_STRENGTH).getString("data"));
        assertEquals(3, data.getInt("netType"));
        assertEquals("2G", data.getString("cellularSpeed"));
        assertEquals(3, data.getInt("cellularSignalLevel"));

        // asked again: one answer per change, with the best level also when EVDO is above LTE
        act(JNIDefine.ACTION_GET_SIGNAL_STRENGTH, "");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The best of 1, 2, 4, 0 is cdma 4, so the answer is 5.
        Shadows.shadowOf(tm).setSignalStrength(new Levels(1, 2, 4, 0));
        data = new JSONObject(event(JNIDefine.ACTION_GET_SIGNAL_STRENGTH).getString("data"));
        assertEquals(5, data.getInt("cellularSignalLevel"));
        // A single request gets a single answer: no second event arrives within 100 ms.
        assertNull(EngineActionsTest.event(JNIDefine.ACTION_GET_SIGNAL_STRENGTH, 100));
    }

    @Test
    public void aPickedPictureIsCroppedUploadedAsTheUserIconAndAnswered() throws Exception {
        // Signs in first, because the uploaded icon is named by the user's id.
        assertEquals("1", Start.login(game).optString("errorCode"));

        // The "pick" type starts a gallery pick.
        act(JNIDefine.ACTION_PICK_AVATAR, "{\"type\":\"pick\"}");
        Intent pick = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery returns a content URI, and the function then starts a crop on it.
        Shadows.shadowOf(game).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        Intent crop = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is asked for an output 200 pixels wide.
        assertEquals(200, crop.getIntExtra("outputX", 0));
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The crop returns the bitmap in its "data" extra. The function uploads it and answers
        // EVENT_AVATAR; the 5000 ms wait allows time for the upload.
        Shadows.shadowOf(game).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        JSONObject answer = EngineActionsTest.event(PlatEX.EVENT_AVATAR, 5000);
        assertNotNull(answer);
        // The inner data is the icon URL on the local server, named after the user id with a .jpg
        // suffix.
        assertEquals(LocalServer.BASE + "icons/" + ZGSDK.getInstance().getUserInfo().getUserId() + ".jpg",
                new JSONObject(answer.getString("data")).getString("data"));

        // a capture: the camera and then the crop get the capture file through the app's file provider
        act(JNIDefine.ACTION_PICK_AVATAR, "{\"type\":\"capture\"}");
        Intent capture = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera gets a content URI with write permission granted, not a file path.
        assertEquals("content", output.getScheme());
        assertTrue((capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // the camera's part: the picture is written to the capture file
        try (java.io.OutputStream out = new java.io.FileOutputStream(new java.io.File(
                PathManager.getInstance().getExternalDir(), AvatarHelper.AVATAR_CAPTURE))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera returns no intent; the function then crops the capture URI it handed out.
        Shadows.shadowOf(game).receiveResult(capture, Activity.RESULT_OK, null);
        crop = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(output, crop.getData());
    }

    @Test
    public void miniAppInfoIsFetchedAndKeptForItsStart() throws Exception {
        // The route answers ret 1 with the mini-app's fields under data.
        LocalServer.start().route("/i5/jump", r -> LocalServer.Response.json(
                "{\"ret\":1,\"data\":{\"path\":\"pages/home\",\"ver\":\"release\",\"userName\":\"gh_1\",\"icon\":\"\"}}"));
        // apiKey is the request path below LocalServer.BASE.
        act(JNIDefine.ACTION_GET_MINI_APP_INFO, "{\"apiKey\":\"i5/jump\"}");
        JSONObject info = event(JNIDefine.ACTION_GET_MINI_APP_INFO);
        assertEquals(ZGErrorCode.SUCCEED.getCode(), info.getInt("code"));
        assertEquals("gh_1", new JSONObject(info.getString("data")).getString("userName"));
        // The info is also kept in MiniAppManager, keyed by its path, so a later start with that
        // path can look it up.
        assertEquals("gh_1", MiniAppManager.getInstance().getMiniAppInfo("pages/home").getUserName());
        // no mini-app plugin in this build: the start goes nowhere and nothing answers
        assertEquals("", act(JNIDefine.ACTION_START_MINI_APP, "{\"path\":\"pages/home\"}"));
        assertNull(EngineActionsTest.event(JNIDefine.ACTION_START_MINI_APP, 200));

        // ret 0 is the server's refusal.
        LocalServer.start().route("/i5/jump404", r -> LocalServer.Response.json("{\"ret\":0,\"msg\":\"no such app\"}"));
        act(JNIDefine.ACTION_GET_MINI_APP_INFO, "{\"apiKey\":\"i5/jump404\"}");
        // a server error is an error, whether or not the answer has isConcrete
        JSONObject failed = event(JNIDefine.ACTION_GET_MINI_APP_INFO);
        assertEquals(ZGErrorCode.SERVER_ERROR.getCode(), failed.getInt("code"));
        // The error data names the ret value the server returned.
        assertEquals("web return ret = 0", failed.getString("data"));
    }

    @Test
    public void shareWithoutATypeShowsThePickerAndAnUnansweredShareIsACancel() throws Exception {
        // With WX_SHARE added to the configured share list, the picker grid holds two entries.
        ZGBaseConfigHelper.getInstance().getSDKConfig().getShareList().add("WX_SHARE");
        // The JSON names no share type, so the picker dialog is shown.
        act(JNIDefine.ACTION_DO_SHARE, "{\"title\":\"Bricks\",\"url\":\"" + LocalServer.BASE + "h5/a.html\",\"transaction\":\"tx1\"}");
        // Lets the dialog that was posted to the main looper come up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        GridView icons = (GridView) ShadowDialog.getLatestDialog().findViewById(com.lannoria.zgsdk.R.id.gv_share);
        assertEquals(2, icons.getAdapter().getCount());
        // Clicking the first entry closes the picker.
        icons.performItemClick(icons, 0, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the WX_SHARE plugin is not in this build, so nothing answers; back in the game it is a cancel
        controller.pause().resume();
        JSONObject result = new JSONObject(event(JNIDefine.ACTION_DO_SHARE).getString("data"));
        assertEquals(2, result.getInt("flag"));
        assertEquals("tx1", result.getString("transaction"));
    }

    @Test
    public void versionsOfTheBuildTheUpdateAndTheObb() throws Exception {
        // The OBB is a zip holding assets/Config.txt.
        File obb = new File(app.getCacheDir(), "main.1.obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("assets/Config.txt"));
            // '#'-separated fields; the third, 1.2.3, is answered as externalVersion 123 with its
            // dots dropped.
            zip.write("bricks#1001#1.2.3".getBytes(StandardCharsets.UTF_8));
        }
        // The update version is stored under a key prefixed with the game id, 1001 here, matching
        // the request.
        BasePrefsUtils.getInstance().saveInt("1001_update_version", 5);
        JSONObject v = new JSONObject(act(JNIDefine.ACTION_GET_GAME_VERSION, "{\"gameId\":1001,\"obbPath\":\"" + obb + "\"}"));
        assertEquals(1, v.getInt("version"));
        assertEquals(5, v.getInt("updateVersion"));
        assertEquals(123, v.getInt("externalVersion"));
        // Without an obbPath, externalVersion falls back to 0.
        assertEquals(0, new JSONObject(act(JNIDefine.ACTION_GET_GAME_VERSION, "{}")).getInt("externalVersion"));
    }

    @Test
    public void aPatchBuildsTheNewApkAndAMissingPatchIsAnError() throws Exception {
        File dir = app.getCacheDir();
        byte[] oldApk = "old apk bytes, version one".getBytes(StandardCharsets.UTF_8);
        byte[] newApk = "new apk bytes, version two!".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // jbsdiff builds a bsdiff patch that turns the old bytes into the new ones.
        io.sigpipe.jbsdiff.Diff.diff(oldApk, newApk, patch);
        // The out directory is not created here.
        File oldFile = new File(dir, "old.apk"), patchFile = new File(dir, "p.patch"), newFile = new File(dir, "out/new.apk");
        Files.write(oldFile.toPath(), oldApk);
        Files.write(patchFile.toPath(), patch.toByteArray());
        String json = "{\"oldApkPath\":\"" + oldFile + "\",\"oldApkTag\":\"v1\",\"patchPath\":\"" + patchFile
                + "\",\"newApkPath\":\"" + newFile + "\"}";
        act(JNIDefine.ACTION_DO_PATCH, json);
        // Patching runs in the background; the 5000 ms wait gives it time.
        JSONObject done = EngineActionsTest.event(JNIDefine.ACTION_DO_PATCH, 5000);
        assertEquals(ZGErrorCode.SUCCEED.getCode(), done.getInt("code"));
        assertEquals(newFile.toString(), done.getString("data"));
        // The rebuilt file must match the new bytes exactly.
        assertEquals(new String(newApk, StandardCharsets.UTF_8), new String(Files.readAllBytes(newFile.toPath()), StandardCharsets.UTF_8));

        // A patch path with no file behind it answers an error whose text is checked below.
        act(JNIDefine.ACTION_DO_PATCH, json.replace("p.patch", "none.patch"));
        assertEquals("patch file is empty", event(JNIDefine.ACTION_DO_PATCH).getString("data"));
    }

    @Test
    public void aFileUploadPostsTheFileAndFieldsAndAnswersTheReply() throws Exception {
        // A one-element array lets the route lambda hand the request body back to the test.
        final String[] body = new String[1];
        LocalServer.start().route("/i5/upload", r -> {
            body[0] = r.bodyString();
            return LocalServer.Response.json("{\"ret\":1}");
        });
        File file = new File(app.getCacheDir(), "save.txt");
        Files.write(file.toPath(), "level=7".getBytes(StandardCharsets.UTF_8));
        // The upload answers synchronously with the server's reply body.
        String reply = act(JNIDefine.ACTION_UPLOAD_FILE, "{\"url\":\"" + LocalServer.BASE + "i5/upload\",\"path\":\""
                + file + "\",\"contentType\":\"text/plain\",\"params\":{\"slot\":\"a b\"}}");
        assertEquals("{\"ret\":1}", reply);
        // The file part carries its file name, the given content type and the file's bytes, with
        // CRLF line ends.
        assertTrue(body[0], body[0].contains("filename=\"save.txt\"\r\nContent-Type: text/plain\r\n\r\nlevel=7\r\n"));
        // The field value "a b" is form-encoded as "a+b", and the body closes with the "******"
        // boundary's end marker.
        assertTrue(body[0], body[0].contains("name=\"slot\"\r\n\r\na+b\r\n--******--"));
        // A request without a path answers "".
        assertEquals("", act(JNIDefine.ACTION_UPLOAD_FILE, "{\"url\":\"" + LocalServer.BASE + "i5/none\",\"params\":{}}"));
    }

    @Test
    public void anSmsGoesOutThroughTheFirstSimAndNotWithoutOne() {
        SubscriptionManager subs = (SubscriptionManager) game.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // No active subscription yet, so the message must not be sent.
        act(JNIDefine.ACTION_SEND_SMS, "{\"address\":\"10086\",\"text\":\"hello\"}");
        // The manager for subscription id 3, the id given to the subscription below.
        SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(3);
        assertNull(Shadows.shadowOf(sms).getLastSentTextMessageParams());
        // With one active subscription (id 3), the message goes out through it.
        Shadows.shadowOf(subs).setActiveSubscriptionInfoList(Collections.singletonList(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(3).buildSubscriptionInfo()));
        act(JNIDefine.ACTION_SEND_SMS, "{\"address\":\"10086\",\"text\":\"hello\"}");
        assertEquals("10086", Shadows.shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hello", Shadows.shadowOf(sms).getLastSentTextMessageParams().getText());
    }
}

/*
 * Drives the game's action entry on a launched GameActivity and checks both the string it returns
 * at once and the messages it later sends to Unity. act calls action with "Game", "OnSdk", the id,
 * the JSON and 4. event polls UnityPlayer.sMessages for an "action" message whose errorCode is the
 * id, removes it and returns its parsed data. game, useGame, act and event are public and static.
 */
package com.lannoria.gamelib;

import com.lannoria.zgsdk.ZGErrorCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import com.lannoria.basic.GameActivity;
import com.lannoria.gamelib.function.activity.ZenUrlActivity;
import com.lannoria.gamelib.function.h5game.ZenH5GameActivity;
import com.melrevo.log.ZGLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.Iterator;

import localserver.LocalServer;
import start.Start;

/** The game's action(obj, func, id, json, cb) on the started game screen, through JNIDefine to PlatEX. */
@RunWith(RobolectricTestRunner.class)
public class EngineActionsTest {

    /**
     * Static, set by useGame before each test.
     */
    static GameActivity game;

    @Before
    public void launch() {
        useGame(Start.launch(new Intent(Intent.ACTION_MAIN), true).get());
    }

    /** The game screen the actions are made on. */
    public static void useGame(GameActivity activity) {
        game = activity;
        // Clears queued Unity messages, so event cannot pick up answers left from an earlier
        // launch.
        UnityPlayer.sMessages.clear();
    }

    public static String act(int id, String json) {
        // Returns the synchronous answer string. Any later answer arrives as a Unity message for
        // event.
        return game.action("Game", "OnSdk", id, json, 4);
    }

    /** Takes the message to Unity for this action/event id and answers its {"code", "data"}; null after ms. */
    public static JSONObject event(int id, long ms) {
        JSONObject[] found = new JSONObject[1];
        // The assignment inside the condition keeps the match. If nothing matches within ms,
        // found[0] stays null.
        Start.runUntil(() -> (found[0] = take(id)) != null, ms);
        return found[0];
    }

    private static JSONObject take(int id) {
        synchronized (UnityPlayer.sMessages) {
            for (Iterator<String[]> it = UnityPlayer.sMessages.iterator(); it.hasNext(); ) {
                try {
                    // Element 2 of each queued message is parsed as JSON, and a message that is
                    // not JSON fails the test as an AssertionError.
                    JSONObject m = new JSONObject(it.next()[2]);
                    // errorCode carries the action id as a string, so id 5 matches "5".
                    if (m.getString("methodName").equals("action") && m.getString("errorCode").equals(String.valueOf(id))) {
                        // Removed, so a second event call for the same id waits for a new message.
                        it.remove();
                        return new JSONObject(m.getString("data"));
                    }
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    @Test
    public void queriesAnswerAtOnceAndAnUnknownIdAnswersEmpty() throws Exception {
        assertEquals("true", act(JNIDefine.ACTION_IS_SUPPORT_SWITCH_ACCOUNT, "{}"));
        assertEquals("102", act(JNIDefine.ACTION_GET_ZGSDK_VERSION, "{}"));
        // no plugin of the config takes over the exit dialog
        assertEquals("false", act(JNIDefine.ACTION_EXIT, "{\"isGameExit\":true}"));
        assertEquals("ZEN_GAME", new JSONObject(act(JNIDefine.ACTION_CHECK_BIND_STATU, "{}")).getString("sdkName"));
        assertEquals("1", act(JNIDefine.ACTION_GET_SUPPORT_ACCOUNT_SWITCH, "{}"));
        assertEquals("ZEN_GAME", act(JNIDefine.ACTION_GET_LOGIN_SDK, "{}"));
        JSONObject user = new JSONObject(act(JNIDefine.ACTION_BUILD_USER_JSON, "{\"userId\":\"9\"}"));
        assertEquals("9", user.getString("userId"));
        assertTrue(user.has("imei"));
        // The app list must include the game's own package.
        assertTrue(act(JNIDefine.ACTION_GET_APP_LIST, "").contains("\"packageName\":\"" + game.getPackageName() + "\""));
        // Unknown id 99 answers "", and none of these queries left a Unity message behind.
        assertEquals("", act(99, "{}"));
        assertTrue(UnityPlayer.sMessages.isEmpty());
    }

    @Test
    public void laterAnswersGoBackToUnityAsEventsOfTheActionId() throws Exception {
        // The submit answers "" at once, and its result comes later as an event for the same id.
        assertEquals("", act(JNIDefine.ACTION_SUBMIT_PLAYER_INFO,
                "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"serverId\":\"s1\",\"serverName\":\"S1\"}"));
        assertEquals(ZGErrorCode.SUCCEED.getCode(), event(JNIDefine.ACTION_SUBMIT_PLAYER_INFO, 3000).getInt("code"));

        assertEquals("", act(JNIDefine.ACTION_REPORT_BEHAVIOR, "{\"isPay\":false,\"step\":\"tutorial_done\"}"));
        JSONObject answer = event(JNIDefine.ACTION_REPORT_BEHAVIOR, 5000);
        assertEquals(ZGErrorCode.SUCCEED.getCode(), answer.getInt("code"));
        // data is itself a JSON string inside the answer, so it is parsed again to read ret.
        assertEquals(1, new JSONObject(answer.getString("data")).getInt("ret"));
        boolean sent = false;
        for (LocalServer.Request r : LocalServer.start().received) {
            // The report must have reached the server's gameReport path with the step name in its
            // body.
            sent |= r.path.equals("/v3/report/gameReport") && r.bodyString().contains("tutorial_done");
        }
        assertTrue(sent);
    }

    @Test
    public void pluginsThatAreNotThereTakeTheirAbsencePath() {
        int[] ids = {JNIDefine.ACTION_CHECK_APK_UPDATE, JNIDefine.ACTION_SHOW_CUSTOMER_SERVICE_PAGE,
                JNIDefine.ACTION_START_MINI_APP, JNIDefine.ACTION_WECHAT_LOGIN, JNIDefine.ACTION_SCAN};
        // Turns on debug logging, so the lookup messages checked below reach ShadowLog.
        ZGLog.setDebugModel();
        for (int id : ids) {
            assertEquals("", act(id, "{\"style\":1}"));
        }
        for (int id : ids) {
            // Each id waits 300 ms and none produces a message.
            assertNull("answer for " + id, event(id, 300));
        }
        // the update and customer-service modules and the wechat plugin were looked up by name and
        // not found (the mini-app and scan plugins fail without a word)
        String logs = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Joins every log item as a "tag: msg" line, so the expected texts can be found with
            // contains.
            logs += item.tag + ": " + item.msg + "\n";
        }
        assertTrue(logs, logs.contains("APKUPDATE: not support APKUPDATE"));
        assertTrue(logs, logs.contains("CUSTOMER: no customer helper"));
        assertTrue(logs, logs.contains("invoke sdk: wechat, methodName: login"));
    }

    @Test
    public void screensOpenWithTheGivenJson() {
        act(JNIDefine.ACTION_START_H5_GAME, "{\"h5_game_url\":\"" + LocalServer.BASE + "h5/g.html\",\"game_id\":7,\"game_version\":3}");
        Intent h5 = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(ZenH5GameActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals(LocalServer.BASE + "h5/g.html", h5.getStringExtra("h5_game_url"));
        assertEquals(7, h5.getIntExtra("game_id", 0));
        // The JSON gives no orientation, yet the intent carries "landscape".
        assertEquals("landscape", h5.getStringExtra("game_orientation"));

        act(JNIDefine.ACTION_START_URL_ACTIVITY, "{\"activityUrl\":\"" + LocalServer.BASE + "h5/a.html#/home\"}");
        Intent url = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(ZenUrlActivity.class.getName(), url.getComponent().getClassName());
        assertEquals(LocalServer.BASE + "h5/a.html#/home", url.getStringExtra("activityUrl"));

        FrameLayout frame = GameSDKJava.getInstance().getFrameLayout();
        // Child count before the web view is added, compared after adding and after removing.
        int before = frame.getChildCount();
        act(JNIDefine.ACTION_SHOW_WEB_VIEW, "{\"url\":\"" + LocalServer.BASE + "h5/a.html\",\"width\":-1,\"height\":-1}");
        // The web view is added asynchronously, so the count is polled for up to 2 s and then
        // asserted.
        Start.runUntil(() -> frame.getChildCount() == before + 1, 2000);
        assertEquals(before + 1, frame.getChildCount());
        // Removal takes an empty JSON, and the frame returns to its earlier child count.
        act(JNIDefine.ACTION_REMOVE_WEB_VIEW, "");
        Start.runUntil(() -> frame.getChildCount() == before, 2000);
        assertEquals(before, frame.getChildCount());
    }
}

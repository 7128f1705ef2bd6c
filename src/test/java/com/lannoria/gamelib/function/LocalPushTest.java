/*
 * Checks local push under Robolectric. pushMsg turns each push_time entry into its own
 * AlarmManager alarm that fires LocalNotifyReceiver, with the entry's id as the PendingIntent
 * request code. The receiver posts a notification whose click starts LoginActivity; on the game's
 * next resume the push's protocol reaches the game once as EVENT_PROTOCOL. cancelPush cancels
 * alarms by id. live and alarm read the shadow's scheduled list and skip alarms whose
 * PendingIntent was cancelled.
 */
package com.lannoria.gamelib.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lannoria.basic.GameActivity;
import com.lannoria.basic.LoginActivity;
import com.lannoria.gamelib.EngineActionsTest;
import com.lannoria.gamelib.JNIDefine;
import com.lannoria.gamelib.PlatEX;
import com.lannoria.gamelib.function.localPush.LocalNotifyReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import start.Start;

/** Local push from the game's actions 50 (pushMsg) and 51 (cancelPush): alarms, notification, click, resume. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    /**
     * Two push times: id 7 fires after 60000 ms and id 8 after 3600000 ms.
     */
    static final String PUSH = "{\"content\":{\"gameId\":1001,\"gameName\":\"Bricks\",\"push_title\":\"Energy full\","
            + "\"push_descr\":\"Come back and play\",\"repeat\":true},\"protocol\":\"365you://cg/open?page=shop\","
            + "\"push_time\":[{\"id\":7,\"time\":60000},{\"id\":8,\"time\":3600000}]}";

    ActivityController<GameActivity> controller;
    /**
     * Shadow of the app's AlarmManager, read by live and alarm.
     */
    ShadowAlarmManager alarms;

    @Before
    public void launch() {
        controller = Start.launch(new Intent(Intent.ACTION_MAIN), true);
        EngineActionsTest.useGame(controller.get());
        Application app = RuntimeEnvironment.getApplication();
        alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // the host's package manager answers its own default icon; a device answers the app's (a bitmap)
        Shadows.shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getResources().getDrawable(app.getApplicationInfo().icon));
    }

    /** The push ids (request codes) of the alarms that will still deliver. */
    List<Integer> live() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // The request code is the push id given in push_time.
            if (!Shadows.shadowOf(a.operation).isCanceled()) ids.add(Shadows.shadowOf(a.operation).getRequestCode());
        }
        return ids;
    }

    ShadowAlarmManager.ScheduledAlarm alarm(int id) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (Shadows.shadowOf(a.operation).getRequestCode() == id && !Shadows.shadowOf(a.operation).isCanceled()) return a;
        }
        return null;
    }

    @Test
    public void aPushShowsAtItsTimeAndItsClickOpensTheGameWithTheProtocol() throws Exception {
        // before and after bracket the call, so each trigger time can be checked against now plus
        // its delay.
        long before = System.currentTimeMillis();
        assertEquals("", EngineActionsTest.act(JNIDefine.ACTION_PUSH_MSG, PUSH));
        long after = System.currentTimeMillis();
        // one one-shot wake-up alarm per push time, at now + its delay ("repeat" is read, never used)
        assertEquals(2, live().size());
        ShadowAlarmManager.ScheduledAlarm first = alarm(7), second = alarm(8);
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        assertTrue(first.triggerAtTime >= before + 60000 && first.triggerAtTime <= after + 60000);
        assertTrue(second.triggerAtTime >= before + 3600000 && second.triggerAtTime <= after + 3600000);
        // An interval of 0 means a one-shot alarm.
        assertEquals(0, first.interval);
        Intent fires = Shadows.shadowOf(first.operation).getSavedIntent();
        assertEquals(LocalNotifyReceiver.class.getName(), fires.getComponent().getClassName());

        // the alarm goes off: the receiver shows the notification
        first.operation.send();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        // The notification uses a custom content view and has a delete intent.
        assertNotNull(n.contentView);
        assertNotNull(n.deleteIntent);

        // a click launches the game; when it resumes, the protocol reaches the game as an event
        n.contentIntent.send();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent launched = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), launched.getComponent().getClassName());
        controller.pause().resume();
        JSONObject event = EngineActionsTest.event(PlatEX.EVENT_PROTOCOL, 2000);
        // The protocol is answered with "&protocol_source=push" appended.
        assertEquals("365you://cg/open?page=shop&protocol_source=push", event.getString("data"));
        // dispatched once only
        controller.pause().resume();
        assertEquals(null, EngineActionsTest.event(PlatEX.EVENT_PROTOCOL, 300));
    }

    @Test
    public void cancelStopsOnlyTheNamedTimesAndMalformedJsonSchedulesNothing() {
        EngineActionsTest.act(JNIDefine.ACTION_PUSH_MSG, PUSH);
        // Only id 7 is named, so id 8 must stay live.
        assertEquals("", EngineActionsTest.act(JNIDefine.ACTION_CANCEL_PUSH, "{\"push_time\":[{\"id\":7}]}"));
        assertEquals(java.util.Arrays.asList(8), live());
        // pushing the same id again replaces its alarm
        EngineActionsTest.act(JNIDefine.ACTION_PUSH_MSG, PUSH.replace("60000", "120000"));
        assertEquals(2, live().size());
        // Alarm 7 is now set about 120000 ms ahead; the check leaves 10000 ms of slack.
        assertTrue(alarm(7).triggerAtTime >= System.currentTimeMillis() + 110000);

        int count = alarms.getScheduledAlarms().size();
        // Truncated JSON: nothing is scheduled, and the action still returns "".
        assertEquals("", EngineActionsTest.act(JNIDefine.ACTION_PUSH_MSG, "{\"push_time\":[{\"id\":9,"));
        assertEquals(count, alarms.getScheduledAlarms().size());
        assertFalse(live().contains(9));
    }
}

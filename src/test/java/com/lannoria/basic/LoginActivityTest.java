/*
 * Robolectric tests of the launcher LoginActivity. They cover three things: launching reaches
 * GameActivity with the UnityPlayer in place and sends the SDK init request; a denied
 * storage-permission request leads to a tips or settings dialog; and launch extras mark a start as
 * coming from a game hall. Denials are simulated by answering the activity's last permission
 * request by hand. Start.startedGame reports whether the activity has gone on to the game.
 */
package com.lannoria.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import localserver.LocalServer;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Requested together, and each denial answers both.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        // A static flag of LoginActivity, cleared before each test so one launch's result cannot
        // leak into the next.
        LoginActivity.mIsFromThirdSDKGameHall = false;
    }

    @Test
    public void startOpensTheGameWithThePlayerInPlaceAndInitialisesTheSdk() {
        ActivityController<GameActivity> game = Start.launch(new Intent(Intent.ACTION_MAIN), true);
        assertNotNull(game);
        FrameLayout frame = game.get().findViewById(com.lannoria.unity.p365you.R.id.content_frame);
        assertTrue(frame.getChildAt(0) instanceof UnityPlayer);
        assertSame(game.get(), UnityPlayer.currentActivity);
        // The init request reaches the local server asynchronously, so it is polled for up to 5 s.
        assertTrue(Start.runUntil(() -> requested("/v3/third/sdk/init"), 5000));
    }

    private static boolean requested(String path) {
        // Locks the same list it then iterates, taken from LocalServer.start() both times.
        synchronized (LocalServer.start().received) {
            for (LocalServer.Request r : LocalServer.start().received) if (r.path.equals(path)) return true;
        }
        return false;
    }

    /** Launches the launcher without the permission and answers its request with a denial. */
    private LoginActivity launchDenied(boolean rationale) {
        // The rationale answer picks the dialog the denial leads to: true gives the tips dialog
        // and false the settings dialog.
        Shadows.shadowOf(RuntimeEnvironmentHolder.pm()).setShouldShowRequestPermissionRationale(PERMS[0], rationale);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        deny(activity);
        return activity;
    }

    private static void deny(LoginActivity activity) {
        // Replies with the request code of the activity's most recent permission request, with
        // both permissions denied.
        int code = Shadows.shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A condition that never holds with 0 ms, called only for the processing runUntil does
        // before it returns.
        Start.runUntil(() -> false, 0);
    }

    private static Intent started(LoginActivity activity) {
        // Returns null while the activity has not gone on to the game, which the tests assert
        // before a dialog is answered.
        return Start.startedGame(activity);
    }

    @Test
    public void deniedWithRationaleExplainsOnceThenGoesStraightOn() {
        LoginActivity first = launchDenied(true);
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tips.isShowing());
        assertNull(started(first));
        // The positive button leads to a new permission request, which the next deny answers.
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.runUntil(() -> false, 0);
        deny(first); // asked again after the tips, denied again: no second dialog, on to the game
        assertNotNull(started(first));

        ShadowAlertDialog.reset();
        LoginActivity second = launchDenied(true);
        // The second launch shows no dialog at all, so the first explanation is remembered beyond
        // the first activity.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(started(second));
    }

    @Test
    public void deniedForGoodOffersSettingsOnceAndCancelGoesOn() {
        LoginActivity first = launchDenied(false);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(started(first));
        // Cancelling the settings dialog is enough to go on to the game.
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.runUntil(() -> false, 0);
        assertNotNull(started(first));

        ShadowAlertDialog.reset();
        LoginActivity second = launchDenied(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(started(second));
    }

    private static boolean fromGameCenter(String key, String value) {
        LoginActivity.mIsFromThirdSDKGameHall = false;
        // With both permissions granted no dialog appears, so started must return the game intent;
        // otherwise the next line throws.
        Shadows.shadowOf(RuntimeEnvironmentHolder.app()).grantPermissions(PERMS);
        Intent launch = new Intent(Intent.ACTION_MAIN);
        if (key != null) launch.putExtra(key, value);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        Intent next = started(activity);
        // A missing extra reads as false.
        return next.getBooleanExtra("fromGameCenter", false);
    }

    @Test
    public void gameHallIsDetectedFromTheLaunchIntent() {
        // Each of these key and value pairs marks a game-hall start, while another value or no
        // extra does not.
        assertTrue(fromGameCenter("from_app", "com.meizu.flyme.gamecenter"));
        assertTrue(fromGameCenter("from", "GNGameHall_Privilege"));
        assertTrue(fromGameCenter("fromPackage", "com.vivo.game"));
        assertFalse(fromGameCenter("from", "elsewhere"));
        assertFalse(fromGameCenter(null, null));
    }

    /** The application and its package manager of the running test. */
    private static final class RuntimeEnvironmentHolder {
        static android.app.Application app() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }

        static PackageManager pm() {
            return app().getPackageManager();
        }
    }
}

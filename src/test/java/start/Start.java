package start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lannoria.basic.GameActivity;
import com.lannoria.basic.LoginActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import localserver.LocalServer;

/**
 * The program's start in its host: GameApp comes from the manifest, the launcher LoginActivity is
 * launched, its storage-permission request answered, and the GameActivity it opens is followed; then
 * it prints what the screen holds and what reached the Unity stand-in.
 * Run: mvn -q test -Dtest=start.Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Runs the main looper until cond holds or ms pass, letting the network threads answer. */
    public static boolean runUntil(java.util.function.BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return cond.getAsBoolean();
    }

    /** Launches the game as a user would and returns the started game screen. */
    public static ActivityController<GameActivity> launch(Intent launch, boolean grant) {
        LocalServer.start();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        Activity activity = login.get();
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!activity.isFinishing()) {
            int[] results = new int[perms.length];
            java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) Shadows.shadowOf(activity.getApplication()).grantPermissions(perms);
            int code = Shadows.shadowOf(activity).getLastRequestedPermission().requestCode;
            activity.onRequestPermissionsResult(code, perms, results);
        }
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next == null) return null;
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, next).setup();
        runUntil(() -> false, 1500);
        return game;
    }

    static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getName() + id
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<GameActivity> game = launch(launch, true);
        System.out.println("== screen: " + (game == null ? "no game screen" : game.get().getClass().getName()));
        if (game != null) print(game.get().getWindow().getDecorView(), "  ");
        System.out.println("== messages to Unity:");
        for (String[] m : UnityPlayer.sMessages) System.out.println("  " + String.join(" | ", m));
        System.out.println("== requests to the local server:");
        for (LocalServer.Request r : LocalServer.start().received) System.out.println("  " + r.method + " " + r.path);
    }
}

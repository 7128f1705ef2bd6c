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
import org.robolectric.annotation.experimental.LazyApplication;

import localserver.LocalServer;

/**
 * The program's start in its host: GameApp comes from the manifest, the launcher LoginActivity is
 * launched, its storage-permission request answered, and the GameActivity it opens is followed; then
 * it prints what the screen holds and what reached the Unity stand-in.
 * Run: mvn -q test -Dtest=start.Start -Dsurefire.failIfNoSpecifiedTests=false [-Dcalls="login; action 1 {}"]
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the server is up before GameApp asks it anything
public class Start {

    /** Runs the main looper until cond holds or ms pass, letting the network threads answer. */
    public static boolean runUntil(java.util.function.BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Lets ms of the host's clock pass with the wall clock, so delayed work runs as on a device. */
    public static void passTime(long ms) {
        for (long passed = 0; passed < ms; passed += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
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
        Intent next = startedGame(activity);
        if (next == null) return null;
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, next).setup();
        runUntil(() -> false, 1500);
        return game;
    }

    /**
     * The game's login call as its scripts make it, a second after the last (ZGSDK drops a login
     * within 1 s of the one before); returns its answer to Unity once there (null if none came).
     */
    public static org.json.JSONObject login(GameActivity game) {
        passTime(1000);
        int before = UnityPlayer.sMessages.size();
        game.login("Game", "OnSdk", 1);
        String[] answer = new String[1];
        runUntil(() -> {
            for (int i = before; i < UnityPlayer.sMessages.size(); i++) {
                if (UnityPlayer.sMessages.get(i)[2].contains("\"methodName\":\"login\"")) answer[0] = UnityPlayer.sMessages.get(i)[2];
            }
            return answer[0] != null;
        }, 5000);
        try {
            return answer[0] == null ? null : new org.json.JSONObject(answer[0]);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent the activity started for the game screen, past the system's permission request. */
    public static Intent startedGame(Activity activity) {
        for (Intent i; (i = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(GameActivity.class.getName())) return i;
        }
        return null;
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

    /**
     * Plays the game scripts' part: calls separated by ';', each "login", "switchAccount",
     * "pay JSON" or "action ID JSON", made on the game screen as Unity's C# makes them; each then
     * gets a few seconds for its answers.
     */
    static void play(GameActivity game, String calls) {
        for (String call : calls.split(";")) {
            String[] p = call.trim().split(" ", 3);
            if (p[0].isEmpty()) continue;
            System.out.println("== call: " + call.trim());
            try {
                if (p[0].equals("login")) game.login("Game", "OnSdk", 1);
                else if (p[0].equals("switchAccount")) game.switchAccount("Game", "OnSdk", 2);
                else if (p[0].equals("pay")) game.pay("Game", "OnSdk", call.trim().substring(4), 3);
                else if (p[0].equals("action")) System.out.println("   returned: "
                        + game.action("Game", "OnSdk", Integer.parseInt(p[1]), p.length > 2 ? p[2] : "", 4));
                passTime(Long.getLong("wait", 3000));
            } catch (RuntimeException | Error e) { // uncaught on the main thread: a device shows "app has stopped"
                Throwable root = e;
                while (root.getCause() != null) root = root.getCause();
                System.out.println("== the app stopped: " + root + " at " + projectFrame(e));
                return;
            }
        }
    }

    /** Runs the main looper until an exception that no code catches on the main thread stops the app; null if none in ms. */
    public static RuntimeException stop(long ms) {
        try {
            runUntil(() -> false, ms);
            return null;
        } catch (RuntimeException e) {
            return e;
        }
    }

    /** Where the project's code stopped the app: "class.method:line". */
    public static String stoppedAt(Throwable e) {
        StackTraceElement f = projectFrame(e);
        return f == null ? String.valueOf(e) : f.getClassName() + "." + f.getMethodName() + ":" + f.getLineNumber();
    }

    /** The exception's first frame (its causes' too) whose source is the project's own, in src/main/java. */
    public static StackTraceElement projectFrame(Throwable t) {
        for (; t != null; t = t.getCause()) {
            for (StackTraceElement f : t.getStackTrace()) {
                String pkg = f.getClassName().substring(0, f.getClassName().lastIndexOf('.') + 1);
                if (f.getFileName() != null
                        && new java.io.File("src/main/java/" + pkg.replace('.', '/') + f.getFileName()).exists()) return f;
            }
        }
        return null;
    }

    @Test
    public void start() {
        LocalServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<GameActivity> game = launch(launch, true);
        System.out.println("== screen: " + (game == null ? "no game screen" : game.get().getClass().getName()));
        if (game != null) print(game.get().getWindow().getDecorView(), "  ");
        if (game != null) play(game.get(), System.getProperty("calls", ""));
        if (game != null) {
            System.out.println("== screens the game opened:");
            for (Intent i; (i = Shadows.shadowOf(game.get()).getNextStartedActivity()) != null; ) System.out.println("  " + i);
        }
        System.out.println("== messages to Unity:");
        for (String[] m : UnityPlayer.sMessages) System.out.println("  " + String.join(" | ", m));
        System.out.println("== requests to the local server:");
        for (LocalServer.Request r : LocalServer.start().received) System.out.println("  " + r.method + " " + r.path);
    }
}

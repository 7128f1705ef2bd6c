/*
 * Tests the game's web screens by driving their real view objects. load takes the URL last loaded
 * into the system WebView inside an X5 view, fetches it to check it is an HTML page, then calls
 * the client's page-started and page-finished callbacks. js finds the "dismiss" JavaScript
 * interface and invokes its methods by name through reflection; link asks the client whether it
 * takes over a URL. started takes the next started intent, checks its class and builds that
 * activity. Each helper idles the main looper afterwards, so work the screen posts runs before the
 * assertions.
 */
package com.lannoria.gamelib.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.webkit.WebView;

import com.lannoria.basic.GameActivity;
import com.lannoria.common.view.ZGWebDialog;
import com.lannoria.common.view.ZGWebView;
import com.lannoria.gamelib.R;
import com.lannoria.gamelib.function.activity.ZenUrlActivity;
import com.lannoria.gamelib.function.h5game.ZenH5GameActivity;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.zgsdk.CoGameEntryTest;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPayInfo;
import com.lannoria.zgsdk.ZGSDKActivity;
import com.melrevo.security.Base64Utils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import start.Start;

import static org.junit.Assert.*;

/**
 * The web screens the game opens through its actions (61 H5 game, 62 activity page, 59/60 page
 * over the game's frame) and the web dialog; the host plays the browser: it fetches the page the
 * view loads from the local server stand-in, reports the load to the view's client, and makes the
 * calls the page's script makes on the "dismiss" object.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private static final String PAGE = LocalServer.BASE + "h5/";
    private GameActivity game;

    @Before
    public void setUp() {
        game = Start.launch(new Intent(Intent.ACTION_MAIN), true).get();
        // Clears the activities started during launch, so started sees only those this test
        // starts.
        drain();
    }

    /** Forgets the activities started so far (the queue is the whole app's). */
    private void drain() {
        while (Shadows.shadowOf(game).getNextStartedActivity() != null) ;
    }

    /** The system view inside an X5 view; the page it loaded is fetched from the server and finished. */
    static WebView load(com.tencent.smtt.sdk.WebView x5) throws Exception {
        WebView web = (WebView) x5.getView();
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        // The loaded URL must be served and return a page containing <html>.
        assertTrue(url, CoGameEntryTest.http(url, null).contains("<html>"));
        finished(web, url);
        return web;
    }

    static void finished(WebView web, String url) {
        // Calls both callbacks in a real load's order, started then finished, so the screens' load
        // handling runs.
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's script calling dismiss.method(args). */
    static void js(WebView view, String method, Object... args) throws Exception {
        Object js = Shadows.shadowOf(view).getJavascriptInterface("dismiss");
        // Methods are matched by name only, so each public method with that name is invoked with
        // args.
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // Needed when the object's class is not public; otherwise reflection refuses to
                // call even a public method on it.
                m.setAccessible(true);
                m.invoke(js, args);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean link(WebView view, String url) {
        // true means the client handled the URL itself instead of letting the view load it.
        return Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    private Activity started(Activity from, Class<? extends Activity> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Builds the activity from the captured intent and takes it through setup, so its views
        // exist.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void h5GameLoadsWithTheUserAndItsPayRequestGoesToThePay() throws Exception {
        ZGUserInfo user = CoGameEntryTest.signIn(game);
        // Action 61 opens an H5 game; "portrait" sets the screen's requested orientation.
        game.action("Obj", "OnAction", 61, "{\"h5_game_url\":\"" + PAGE + "game/index.html\",\"game_id\":3003,"
                + "\"game_orientation\":\"portrait\"}", 0);
        ZenH5GameActivity h5 = (ZenH5GameActivity) started(game, ZenH5GameActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, h5.getRequestedOrientation());
        WebView page = load((com.tencent.smtt.sdk.WebView) h5.findViewById(R.id.fl_h5web));
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(PAGE + "game/index.html?zgData="));
        // zgData is Base64 of a UTF-8 string of key=value pairs; the user id, the game id and the
        // user's key must be in it.
        String zgData = new String(Base64Utils.decode(android.net.Uri.parse(url).getQueryParameter("zgData")), "UTF-8");
        assertTrue(zgData, zgData.contains("userId=" + user.getUserId()) && zgData.contains("gameId=3003")
                && zgData.contains("key=" + user.getKey()));
        View loading = h5.findViewById(R.id.iv_loading);
        // After three seconds of main-looper time, the loading image is hidden.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, loading.getVisibility());

        // Pay request 1 with the order as JSON: the screen starts the pay with this order.
        js(page, "onAndroidAction", 1, "{\"orderId\":\"h5-1\",\"price\":\"6.00\",\"goodsname\":\"Gems\","
                + "\"goodsid\":\"g60\",\"goodscount\":2}");
        // peek leaves the intent queued, so getNextStartedActivity below returns the same intent.
        Intent payIntent = Shadows.shadowOf(h5).peekNextStartedActivity();
        assertEquals("pay", payIntent.getStringExtra("work_type"));
        ZGPayInfo payInfo = (ZGPayInfo) payIntent.getSerializableExtra("ZG_payinfo");
        assertEquals("h5-1", payInfo.getOrderId());
        assertEquals(2, payInfo.getCount());
        // The launch's game id (3003) and the goods id (as itemId) go into the pay info's extras.
        assertEquals(3003, payInfo.getExtra().get("gameId"));
        assertEquals("g60", payInfo.getExtra().get("itemId"));
        Intent next = Shadows.shadowOf(h5).getNextStartedActivity();
        assertEquals(ZGSDKActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ZGSDKActivity> payController = Robolectric.buildActivity(ZGSDKActivity.class, next);
        // the pay centre's answer may already come while the pay screen is set up
        RuntimeException stop = null;
        try {
            payController.setup();
        } catch (RuntimeException e) {
            stop = e;
        }
        Activity pay = payController.get();

        // Back with no page history shows the exit dialog; confirming it finishes the screen.
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.iv_exit_sure).performClick();
        assertTrue(h5.isFinishing());
        // the pay reaches the ZEN_GAME pay centre, which stops the app at its emptied colour
        assertEquals("com.lannoria.sdk.ui.PayCenterDialog.show:219", Start.stoppedAt(stop != null ? stop : Start.stop(8000)));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void h5GameLinksBackKeyAndBadPayData() throws Exception {
        // an independent web game (type 2) with no user and no orientation given
        Intent intent = new Intent(game, ZenH5GameActivity.class).putExtra("h5_game_url", PAGE + "solo.html")
                .putExtra("h5_type", 2).putExtra("intermodal_game", 0);
        ActivityController<ZenH5GameActivity> controller = Robolectric.buildActivity(ZenH5GameActivity.class, intent).setup();
        ZenH5GameActivity h5 = controller.get();
        WebView page = load((com.tencent.smtt.sdk.WebView) h5.findViewById(R.id.fl_h5web));
        // With no user, the URL loads unchanged, without zgData.
        assertEquals(PAGE + "solo.html", Shadows.shadowOf(page).getLastLoadedUrl());
        // An http link loads in the view (false). A link with the app scheme is taken by the
        // client, which shows the install message when no app handles it.
        assertFalse(link(page, PAGE + "level2.html"));
        assertTrue(link(page, "weixin://pay?x=1"));
        assertEquals(h5.getString(R.string.cysdk_lannoria_please_install_weixin), ShadowToast.getTextOfLatestToast());

        // back goes back in the page first, then asks; cancel keeps the game
        Shadows.shadowOf(page).setCanGoBack(true); // the player went on to another page
        // With history in the page, back calls goBack once and shows no dialog.
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, Shadows.shadowOf(page).getGoBackInvocations());
        Shadows.shadowOf(page).setCanGoBack(false);
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and keeps the game running.
        exit.findViewById(R.id.iv_exit_cancle).performClick();
        assertFalse(exit.isShowing());
        assertFalse(h5.isFinishing());

        // Clears the queue, so the null check below concerns only this pay call.
        drain();
        // Empty pay data starts nothing and shows the parameter-error toast.
        js(page, "onAndroidAction", 1, "");
        assertNull(Shadows.shadowOf(h5).getNextStartedActivity());
        assertEquals(h5.getString(R.string.cysdk_lannoria_pay_parmas_error), ShadowToast.getTextOfLatestToast());
        // Cleared first, so wasKilled reflects only what destroy does.
        org.robolectric.shadows.ShadowProcess.clearKilledProcesses();
        controller.destroy(); // the screen's own process ends with it
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));

        // a joint game's links to other pages carry the common parameters; pay pages load as they are
        CoGameEntryTest.signIn(game);
        game.action("Obj", "OnAction", 61, "{\"h5_game_url\":\"" + PAGE + "joint.html\"}", 0);
        ZenH5GameActivity joint = (ZenH5GameActivity) started(game, ZenH5GameActivity.class);
        WebView jointPage = load((com.tencent.smtt.sdk.WebView) joint.findViewById(R.id.fl_h5web));
        // A joint game's link to another page is taken over and reloaded with zgData appended
        // after "&".
        assertTrue(link(jointPage, PAGE + "rank.html?tab=1"));
        String next = Shadows.shadowOf(jointPage).getLastLoadedUrl();
        assertTrue(next, next.startsWith(PAGE + "rank.html?tab=1&zgData="));
        // Pay pages are not taken over: the view loads them as they are.
        assertFalse(link(jointPage, PAGE + "pay/order.html"));
    }

    /**
     * Set by the activity-page test before icon is called.
     */
    private ImageView backIcon;

    /**
     * Returns 0 when the back icon is hidden, else the drawable resource it was made from.
     */
    private int icon() {
        return backIcon.getVisibility() != View.VISIBLE ? 0
                : Shadows.shadowOf(backIcon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void activityPageShowsBackOrCloseByItsHashAndOpensLinksOutside() throws Exception {
        // Action 62 opens the activity page at hash route #/home.
        game.action("Obj", "OnAction", 62, "{\"activityUrl\":\"" + PAGE + "act/index.html#/home\"}", 0);
        ZenUrlActivity page = (ZenUrlActivity) started(game, ZenUrlActivity.class);
        // the game's orientation (landscape) goes along when the call names none
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        backIcon = (ImageView) page.findViewById(R.id.iv_back);
        com.tencent.smtt.sdk.WebView x5 = (com.tencent.smtt.sdk.WebView) page.findViewById(R.id.fl_activity_url);
        WebView view = load(x5);
        // #/home shows close, #/gameDetail shows back, and #/comments hides the icon.
        assertEquals(R.drawable.cy_zenweb_close, icon());
        finished((WebView) x5.getView(), PAGE + "act/index.html#/gameDetail?id=4");
        assertEquals(R.drawable.cy_zenweb_back, icon());
        finished((WebView) x5.getView(), PAGE + "act/index.html#/comments");
        assertEquals(0, icon());

        // A link to another page is taken over and opened outside with ACTION_VIEW.
        assertTrue(link(view, PAGE + "act/rules.html"));
        Intent outside = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(PAGE + "act/rules.html", outside.getDataString());

        // With no page history set, back finishes the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageOverTheGameFrameSendsGameProtocolsAndIsRemoved() throws Exception {
        // The game's content frame, which the overlay is added to.
        FrameLayout frame = (FrameLayout) game.findViewById(com.lannoria.unity.p365you.R.id.content_frame);
        int before = frame.getChildCount();
        String json = "{\"url\":\"" + PAGE + "event.html\",\"x\":100,\"y\":50,\"width\":640,\"height\":360}";
        // Action 59 places a page over the frame at x, y with the given width and height.
        game.action("Obj", "OnAction", 59, json, 0);
        game.action("Obj", "OnAction", 59, json, 0); // shown again: it replaces the first
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The second show replaced the first, so the frame gained only one child.
        assertEquals(before + 1, frame.getChildCount());
        RelativeLayout overlay = (RelativeLayout) frame.getChildAt(before);
        // Margins and size come straight from the JSON's x, y, width and height.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        assertEquals(100, lp.leftMargin);
        assertEquals(50, lp.topMargin);
        assertEquals(640, lp.width);
        assertEquals(360, lp.height);
        // The progress bar is the first child and the web view the second.
        assertTrue(overlay.getChildAt(0) instanceof ProgressBar);
        WebView view = load((ZGWebView) overlay.getChildAt(1));
        assertEquals(1, overlay.getChildCount()); // the progress goes when the page is in

        // UnityPlayer.sMessages records the messages sent to the game; only those after this count
        // are checked.
        int sent = UnityPlayer.sMessages.size();
        js(view, "onAndroidProtocol", "365you://cp/open?page=1"); // SDK protocols are not the game's
        js(view, "onAndroidProtocol", "365you://cg/open?room=7");
        List<String[]> messages = new ArrayList<>(UnityPlayer.sMessages.subList(sent, UnityPlayer.sMessages.size()));
        assertEquals(1, messages.size());
        // Index 2 of a recorded message holds the JSON payload.
        JSONObject event = new JSONObject(messages.get(0)[2]);
        assertEquals("1001", event.getString("errorCode")); // PlatEX.EVENT_PROTOCOL
        assertEquals("365you://cg/open?room=7", new JSONObject(event.getString("data")).getString("data"));
        // a page on another host that the view has gone to sends none
        view.loadUrl("http://other.example/page.html");
        js(view, "onAndroidProtocol", "365you://cg/open?room=8");
        assertEquals(sent + 1, UnityPlayer.sMessages.size());

        // onDismiss leaves the overlay in place; action 60 removes it.
        js(view, "onDismiss"); // the frame's page has no dismiss of its own: the game removes it
        assertEquals(before + 1, frame.getChildCount());
        game.action("Obj", "OnAction", 60, "", 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, frame.getChildCount());
    }

    @Test
    public void webDialogClosesFromItsPageAndOpensAppLinks() throws Exception {
        CoGameEntryTest.signIn(game);
        List<ZGErrorCode> results = new ArrayList<>();
        // The callback records each result code the dialog reports.
        ZGWebDialog dialog = new ZGWebDialog(game, PAGE + "webpay.html", (code, data) -> results.add(code));
        dialog.show();
        // The latest dialog is a progress dialog separate from the web dialog; it closes once the
        // page finishes.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, progress);
        assertTrue(progress.isShowing());
        WebView view = load(findWebView(dialog.getWindow().getDecorView()));
        assertFalse(progress.isShowing());

        // an app link: the user info goes to the clipboard, the app is asked, and the dialog closes
        assertNull(Shadows.shadowOf(view).getWebViewClient().shouldInterceptRequest(view, "weixin://dl/business/?t=x"));
        Intent app = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals("weixin://dl/business/?t=x", app.getDataString());
        String clip = ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
        // The clipboard text carries the user's info, labelled with "GameId：".
        assertTrue(clip, clip.contains("GameId："));
        assertFalse(dialog.isShowing());
        assertEquals(1, results.size());
        // Closing reports H5_PAY_DIALOG_DISMISS to the callback.
        assertEquals(ZGErrorCode.H5_PAY_DIALOG_DISMISS, results.get(0));

        ZGWebDialog again = new ZGWebDialog(game, PAGE + "webpay.html", (code, data) -> results.add(code));
        again.show();
        // The page's onDismiss closes the second dialog and reports a second result.
        js(load(findWebView(again.getWindow().getDecorView())), "onDismiss");
        assertFalse(again.isShowing());
        assertEquals(2, results.size());
    }

    /**
     * Depth-first search of the view tree; returns the first X5 view found, or null if there is
     * none.
     */
    static com.tencent.smtt.sdk.WebView findWebView(View view) {
        if (view instanceof com.tencent.smtt.sdk.WebView) return (com.tencent.smtt.sdk.WebView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                com.tencent.smtt.sdk.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

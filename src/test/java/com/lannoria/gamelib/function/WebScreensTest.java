package com.lannoria.gamelib.function;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lannoria.basic.GameActivity;
import com.lannoria.gamelib.function.h5game.ZenH5GameActivity;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.zgsdk.ZGSDK;
import com.lannoria.zgsdk.ZGSDKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import localserver.LocalServer;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    static String http(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes("UTF-8")); }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.melrevo.log.ZGLog.setDebugModel();
        ActivityController<GameActivity> game = Start.launch(new Intent(Intent.ACTION_MAIN), true);
        String reply = http(LocalServer.BASE + "v3/user/mobileLogin", "guest=1&platId=1");
        System.out.println("== reply " + reply);
        ZGSDK.getInstance().setUserInfo(new Gson().fromJson(reply, ZGUserInfo.class));
        String r = game.get().action("Obj", "OnAction", 61, "{\"h5_game_url\":\"" + LocalServer.BASE + "h5/game/index.html\",\"game_id\":3003,\"game_orientation\":\"portrait\"}", 0);
        System.out.println("== action " + r);
        Intent next = Shadows.shadowOf(game.get()).getNextStartedActivity();
        System.out.println("== next " + next + " " + next.getExtras());
        ActivityController<ZenH5GameActivity> h5c = Robolectric.buildActivity(ZenH5GameActivity.class, next).setup();
        ZenH5GameActivity h5 = h5c.get();
        com.tencent.smtt.sdk.WebView x5 = (com.tencent.smtt.sdk.WebView) h5.findViewById(com.lannoria.gamelib.R.id.fl_h5web);
        WebView sys = (WebView) x5.getView();
        ShadowWebView sw = Shadows.shadowOf(sys);
        System.out.println("== loaded " + sw.getLastLoadedUrl() + " orient " + h5.getRequestedOrientation());
        System.out.println("== page " + http(sw.getLastLoadedUrl(), null));
        sw.performSuccessfulPageLoadClientCallbacks();
        Object js = sw.getJavascriptInterface("dismiss");
        System.out.println("== js " + js);
        java.lang.reflect.Method m = js.getClass().getMethod("onAndroidAction", int.class, String.class);
        m.setAccessible(true);
        m.invoke(js, 1,
                "{\"orderId\":\"o-1\",\"price\":\"6.00\",\"goodsname\":\"Gems\",\"goodsid\":\"g60\",\"goodscount\":2}");
        Intent pay = Shadows.shadowOf(h5).getNextStartedActivity();
        System.out.println("== pay " + pay + " " + pay.getExtras());
        ActivityController<ZGSDKActivity> pc = Robolectric.buildActivity(ZGSDKActivity.class, pay).setup();
        Start.runUntil(() -> pc.get().isFinishing(), 8000);
        ShadowActivity sa = Shadows.shadowOf(pc.get());
        System.out.println("== pay finishing " + pc.get().isFinishing() + " code " + sa.getResultCode() + " " + (sa.getResultIntent() == null ? null : sa.getResultIntent().getExtras()));
        Intent n; while ((n = sa.getNextStartedActivity()) != null) System.out.println("== started " + n);
        System.out.println("== dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("== dialog " + d + " " + d.isShowing());
        d.findViewById(com.lannoria.gamelib.R.id.iv_exit_sure).performClick();
        System.out.println("== h5 finishing " + h5.isFinishing());
        for (LocalServer.Request q : LocalServer.start().received) System.out.println("== " + q.method + " " + q.path + " " + q.bodyString());
    }
}

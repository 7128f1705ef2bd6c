/*
 * Drives the in-house exit ad from start to finish under Robolectric. A local server serves two
 * images, and the SDK starts with settings that name one exit offer and an EXIT placement. Back
 * presses sent through PolyProxy then open UPInnerSingleExitAdActivity, and the test builds that
 * activity itself from the captured intent. It presses the dialog's image, more-apps, cancel and
 * yes buttons, then checks the game callbacks collected by heard and the tracked events. A second
 * test checks that InnerSingleExitAd.load skips an offer of weight zero.
 */
package com.up.ads.adapter.exit;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.up.ads.adapter.exit.inner.UPAppsAdsActivity;
import com.up.ads.adapter.exit.inner.single.InnerSingleExitAd;
import com.up.ads.adapter.exit.inner.single.UPInnerSingleExitAdActivity;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.tool.Helper;
import com.up.ads.unity.PolyProxy;
import com.up.ads.util.StorageDirs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import localserver.AnalyticsRoutes;
import localserver.LocalServer;

import static com.up.ads.AdsHost.await;
import static com.up.ads.AdsHost.awaitStarted;
import static com.up.ads.AdsHost.heard;
import static com.up.ads.AdsHost.md5;
import static com.up.ads.AdsHost.png;
import static com.up.ads.AdsHost.requests;
import static com.up.ads.AdsHost.tracked;
import static com.up.ads.AdsHost.run;
import static com.up.ads.AdsHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The exit ad: the game's back key through the Unity bridge shows the in-house single-image exit
 * dialog (UPExitAd over the exit factories); its image click, the more-apps page, cancel and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitSingleAdTest {

    @Test
    public void backShowsTheSingleExitDialogWithMoreAppsCancelAndExit() throws Exception {
        LocalServer server = LocalServer.start();
        String b = LocalServer.BASE + "files/exit/";
        // h becomes the landscape image and v the portrait one. Each PNG is a single colour, so
        // the pixel at (0, 0) later tells which of the two was shown.
        byte[] h = png(0xffc04020), v = png(0xff20a040);
        AnalyticsRoutes.putFile(server, "files/exit/h.png", h);
        AnalyticsRoutes.putFile(server, "files/exit/v.png", v);
        // The settings give the more-apps title, URL and config version. They also give one exit
        // offer of weight 1, whose two images are listed again as download resources with their
        // sizes and MD5 sums, and an EXIT placement served by the exit_inner_single network.
        com.up.ads.AdsHost.start("{'settings':{'url':'" + LocalServer.BASE + "apps.html','title':'Our games','config_version':'7',"
                + "'exit_ad_list':[{'adId':'e1','weight':1,'packageName':'com.example.exit','imgUrlH':'" + b + "h.png','imgUrlV':'" + b + "v.png',"
                + "'clickUrl':'market://details?id=com.example.exit','clickTracking':'" + LocalServer.BASE + "track/e1',"
                + "'resUrl1':'" + b + "h.png','resSize1':" + h.length + ",'resMd51':'" + md5(h) + "',"
                + "'resUrl2':'" + b + "v.png','resSize2':" + v.length + ",'resMd52':'" + md5(v) + "'}]},"
                + "'placements':[{'ad_type':'EXIT','placement_id':'exit_ads','networks':[{'platform':'exit_inner_single','description':'exit single'}]}]}");
        // Waits up to 10 s until the resource download has put both images into the cache.
        assertTrue(run(() -> StorageDirs.hasCache(b + "h.png") && StorageDirs.hasCache(b + "v.png"), 10000));

        // the first back finds the exit ad still loading; a later one shows it
        PolyProxy.onBackPressed();
        // This back press comes before the exit ad has loaded, so the game must hear
        // exitad_notready within 1 s.
        await("exitad_notready", 1000);
        // The condition never holds, so this only lets 2 s pass for the load to finish before the
        // next back press.
        run(() -> false, 2000);
        PolyProxy.onBackPressed();
        // Robolectric records a started activity without creating it, so the test takes the intent
        // and builds the activity from it.
        Intent intent = awaitStarted(UPInnerSingleExitAdActivity.class, 2000);

        ActivityController<UPInnerSingleExitAdActivity> c = Robolectric.buildActivity(UPInnerSingleExitAdActivity.class, intent).setup();
        UPInnerSingleExitAdActivity a = c.get();
        ImageView image = a.findViewById(id(a, "ad_inner_exit_single_image"));
        // portrait screen: the portrait image
        assertEquals(0xff20a040, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        View more = a.findViewById(id(a, "ad_inner_exit_single_button_more"));
        assertEquals(View.VISIBLE, more.getVisibility());

        image.performClick();
        // The image click must have opened the offer's clickUrl as an ACTION_VIEW intent.
        Intent store = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertNotNull(store);
        assertEquals("market://details?id=com.example.exit", store.getDataString());

        // "more" opens the more-apps page over the dialog, with the settings' title and URL
        more.performClick();
        Intent apps = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(UPAppsAdsActivity.class.getName()));
        assertNotNull(apps);
        UPAppsAdsActivity page = Robolectric.buildActivity(UPAppsAdsActivity.class, apps).setup().get();
        assertEquals("Our games", ((TextView) page.findViewById(id(page, "ad_apps_ads_title"))).getText().toString());
        String url = Shadows.shadowOf((WebView) page.findViewById(id(page, "ad_apps_ads_webview"))).getLastLoadedUrl();
        // The page URL is the settings URL plus a query carrying __config_ver, taken from
        // config_version 7, and __pkg, the app's own package name.
        assertTrue(url, url.startsWith(LocalServer.BASE + "apps.html?") && url.contains("__config_ver=7")
                && url.contains("__pkg=" + a.getPackageName()));
        page.findViewById(id(page, "ad_apps_ads_close")).performClick();
        assertTrue(page.isFinishing());

        a.findViewById(id(a, "ad_inner_exit_single_button_cancel")).performClick();
        assertTrue(a.isFinishing());
        c.destroy();
        await("exitad_didcancel", 1000);

        // the next back shows it again; "yes" tells the game to exit
        PolyProxy.onBackPressed();
        ActivityController<UPInnerSingleExitAdActivity> c2 = Robolectric.buildActivity(UPInnerSingleExitAdActivity.class,
                awaitStarted(UPInnerSingleExitAdActivity.class, 2000)).setup();
        c2.get().findViewById(id(c2.get(), "ad_inner_exit_single_button_yes")).performClick();
        await("exitad_didexit", 1000);
        // Each entry reads name|message|placement, and the placement part is empty for the exit
        // ad. Exactly these three callbacks must arrive, in this order.
        assertEquals("[exitad_notready|exit ad not ready|, exitad_didcancel|cancel|, exitad_didexit|exit|]", heard().toString());

        // the click tracker was called; show, click and "more" were tracked
        assertTrue(run(() -> requests("/track/e1") > 0, 5000));
        // Each of the five event names gets up to 5 s to be tracked, and a failure names the
        // missing event.
        for (String act : new String[]{"_NEW_ETA_SHOW", "_NEW_ETA_SHOWOK", "_NEW_ETA_CLICK_INT", "_NEW_ETA_CLICK_MORE", "_NEW_INNER_CLICK"}) {
            assertTrue(act, run(() -> tracked(act) != null, 5000));
        }

        // new settings whose images are not down yet: the next page still shows the ad that was loaded
        SettingsManager.getInstance().update(new JSONObject("{'exit_ad_list':[{'adId':'e2','weight':1,'packageName':'com.example.exit2',"
                + "'imgUrlH':'" + b + "h2.png','imgUrlV':'" + b + "v2.png'}]}"));
        // e2 has no resource entries and its images are not cached, so this back press must still
        // show the e1 ad loaded earlier.
        PolyProxy.onBackPressed();
        UPInnerSingleExitAdActivity a3 = Robolectric.buildActivity(UPInnerSingleExitAdActivity.class,
                awaitStarted(UPInnerSingleExitAdActivity.class, 2000)).setup().get();
        ImageView shown = a3.findViewById(id(a3, "ad_inner_exit_single_image"));
        // The portrait colour of v.png proves the e1 ad is still the one displayed.
        assertEquals(0xff20a040, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void anExitAdOfWeightZeroIsNeverDrawn() throws Exception {
        // With weights 0 and 1, a weighted pick can only land on "on", so a single load gives a
        // fixed answer.
        SettingsManager.getInstance().update(new JSONObject("{'exit_ad_list':[{'adId':'off','weight':0},{'adId':'on','weight':1}]}"));
        InnerSingleExitAd ad = new InnerSingleExitAd(RuntimeEnvironment.getApplication());
        ad.load();
        assertEquals("on", ad.getAdInfo().adId);
    }

    /**
     * Resolves a view id from its resource name through Helper.getResId with the "id" type.
     */
    static int id(android.content.Context c, String name) {
        return Helper.getResId(c, "id", name);
    }
}

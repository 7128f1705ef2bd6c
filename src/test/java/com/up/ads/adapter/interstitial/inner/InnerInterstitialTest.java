/*
 * Checks the in-house interstitial from download to close. Three single-colour PNGs are served
 * locally and named both as the offer's images and as its download resources. The SDK starts with
 * an INTERSTITIAL placement on the inner network, and once the load callback arrives,
 * PolyProxy.showInterstitial starts UPInnerInterstitialAdActivity, which the test builds from the
 * captured intent. The test then checks the chosen images, the close corner, the three-second
 * countdown, the click-through with its tracker, the game callbacks and the fields of the tracked
 * events. A second test checks that InnerInterstitialAd.load never picks an offer of weight zero.
 */
package com.up.ads.adapter.interstitial.inner;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;

import localserver.AnalyticsRoutes;
import localserver.LocalServer;

import static com.up.ads.AdsHost.png;
import static com.up.ads.AdsHost.await;
import static com.up.ads.AdsHost.awaitStarted;
import static com.up.ads.AdsHost.heard;
import static com.up.ads.AdsHost.md5;
import static com.up.ads.AdsHost.requests;
import static com.up.ads.AdsHost.tracked;
import static com.up.ads.AdsHost.run;
import static com.up.ads.AdsHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The in-house interstitial: an "inner" network of a game placement, shown from the Unity bridge
 * with the images the resource download fetched, its close countdown and its click-through.
 */
@RunWith(RobolectricTestRunner.class)
public class InnerInterstitialTest {

    @Test
    public void innerInterstitialShowsDownloadedImagesCountsDownAndClicksThrough() throws Exception {
        LocalServer server = LocalServer.start();
        String b = LocalServer.BASE + "files/house/";
        String[] names = {"play.png", "land.png", "port.png"};
        StringBuilder res = new StringBuilder();
        // Index i picks a name and a colour together (play, land, port) and numbers the resource
        // fields 1 to 3. For example, resUrl1 is play.png with that file's size and MD5.
        for (int i = 0; i < 3; i++) {
            byte[] png = png(COLORS[i]);
            AnalyticsRoutes.putFile(server, "files/house/" + names[i], png);
            res.append(",'resUrl").append(i + 1).append("':'").append(b).append(names[i]).append("','resSize").append(i + 1)
                    .append("':").append(png.length).append(",'resMd5").append(i + 1).append("':'").append(md5(png)).append("'");
        }
        // countdownSeconds 3 and closeGravity left drive the countdown and close-corner checks
        // below. The network's slotId, house1, comes back as __ad_id in the click event.
        com.up.ads.AdsHost.start("{'settings':{'ad_list':[{'adId':'h1','weight':1,'packageName':'com.example.other',"
                + "'playImageUrl':'" + b + "play.png','landscapeImageUrl':'" + b + "land.png','portraitImageUrl':'" + b + "port.png',"
                + "'clickUrl':'market://details?id=com.example.other','clickTrackers':['" + LocalServer.BASE + "track/h1'],"
                + "'countdownSeconds':3,'closeGravity':'left','adType':2" + res + "}]},"
                + "'placements':[{'ad_type':'INTERSTITIAL','placement_id':'house','min_delay':0,'max_delay':100,"
                + "'networks':[{'platform':'inner','slotId':'house1','description':'{\\'aff\\':\\'inner\\'}'}]}]}");

        // the resource download puts the three images into the cache
        assertTrue(run(() -> StorageDirs.hasCache(b + "play.png") && StorageDirs.hasCache(b + "land.png")
                && StorageDirs.hasCache(b + "port.png"), 10000));

        // Registers the placement for game callbacks, then waits up to 10 s for the load success.
        PolyProxy.setInterstitialCallbackAt("house");
        await("interstitial_didloadsuccess", 10000);
        assertTrue(PolyProxy.isInterstitialReady("house"));
        PolyProxy.showInterstitial("house");
        // Robolectric only records the started activity, so the test builds it from this intent.
        Intent intent = awaitStarted(UPInnerInterstitialAdActivity.class, 5000);

        ActivityController<UPInnerInterstitialAdActivity> c = Robolectric.buildActivity(UPInnerInterstitialAdActivity.class, intent).setup();
        UPInnerInterstitialAdActivity a = c.get();
        ImageView close = a.findViewById(Helper.getResId(a, "id", "ad_inner_close"));
        TextView countdown = a.findViewById(Helper.getResId(a, "id", "ad_inner_close_text"));
        ImageView image = a.findViewById(Helper.getResId(a, "id", "ad_inner_image"));
        ImageView play = a.findViewById(Helper.getResId(a, "id", "ad_inner_play"));
        await("interstitial_didshow", 100);
        // the screen is portrait: the portrait image, the play image, the close corner on the left
        assertEquals(COLORS[2], color(image));
        assertEquals(COLORS[0], color(play));
        // A non-zero ALIGN_PARENT_LEFT rule shows that closeGravity left was applied to the close
        // button.
        assertTrue(((RelativeLayout.LayoutParams) close.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_LEFT] != 0);

        // the countdown: 3 s with the seconds shown; back does nothing meanwhile
        assertEquals("3", countdown.getText().toString());
        assertEquals(View.GONE, close.getVisibility());
        // Back is ignored while the countdown runs, so the activity must not be finishing.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // After 1.1 s the shown count must have dropped from 3 to 2.
        run(() -> false, 1100);
        assertEquals("2", countdown.getText().toString());
        // Allows up to 2.5 s more for the 3 s to run out. At that point the close button appears
        // and the countdown text is hidden.
        run(() -> close.getVisibility() == View.VISIBLE, 2500);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, countdown.getVisibility());

        // click-through: the store page opens, the tracker is called, the game hears the click
        image.performClick();
        // The click-through must be an ACTION_VIEW intent for the offer's clickUrl.
        Intent view = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertNotNull(view);
        assertEquals("market://details?id=com.example.other", view.getDataString());
        await("interstitial_didclick", 1000);
        assertTrue(run(() -> requests("/track/h1") > 0, 5000));

        close.performClick();
        assertTrue(a.isFinishing());
        await("interstitial_didclose", 1000);
        // Entries read name|message|placement. Exactly these four callbacks must arrive, in this
        // order.
        assertEquals("[interstitial_didloadsuccess|interstitial loaded|house, interstitial_didshow|interstitial displayed|house,"
                + " interstitial_didclick|interstitial clicked|house, interstitial_didclose|interstitial closed|house]", heard().toString());
        // the show and the click were tracked with the placement and the offer
        assertTrue(run(() -> tracked("_NEW_INNER_SHOW") != null && tracked("_NEW_INNER_CLICK") != null, 5000));
        assertEquals("com.example.other", tracked("_NEW_INNER_CLICK").get("__click_pkg"));
        // __ad_id carries the network's slotId house1, not the offer's adId h1.
        assertEquals("house1", tracked("_NEW_INNER_CLICK").get("__ad_id"));
        assertEquals(com.up.ads.UpBaseSdk.SDK_VERSION, tracked("_NEW_INNER_CLICK").get("__sdk_ver"));
    }

    @Test
    public void anOfferOfWeightZeroIsNeverDrawn() throws Exception {
        // A weighted pick from weights 0 and 1 can only return "on", so one load decides the test.
        SettingsManager.getInstance().update(new JSONObject("{'ad_list':[{'adId':'off','weight':0},{'adId':'on','weight':1}]}"));
        InnerInterstitialAd ad = new InnerInterstitialAd(RuntimeEnvironment.getApplication());
        ad.load();
        assertEquals("on", ad.getCurrentAd().adId);
        ad.release();
    }

    /**
     * The indices follow the names array: 0 is play, 1 is land, 2 is port.
     */
    static final int[] COLORS = {0xff2060c0, 0xffc04020, 0xff20a040};

    /** The colour of the view's bitmap. */
    static int color(ImageView view) {
        // Each PNG is one colour, so the pixel at (0, 0) identifies which file the view shows.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

}

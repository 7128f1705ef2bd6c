/*
 * Drives the exit-ad placement end to end. The local server serves a zipped icon package and a
 * config that lists three in-house ads, and AdsHost starts the game and the ad SDK. The first back
 * press from PolyProxy only reports exitad_notready, and a later one starts
 * UPInnerListExitAdActivity. The test builds that activity itself from the recorded intent, since
 * Robolectric records started activities without launching them. It then checks the rows and
 * icons, the store intent and tracking, and the messages the game hears. Last, it checks that a
 * settings update whose icons are not on disk leaves the loaded ads in the next dialog.
 */
package com.up.ads.adapter.exit;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.up.ads.adapter.exit.inner.list.UPInnerListExitAdActivity;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.unity.PolyProxy;
import com.up.ads.util.StorageDirs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import static com.up.ads.adapter.exit.ExitSingleAdTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The list exit dialog: with no single-image exit ad configured the exit placement falls to the
 * in-house list, whose rows (ListExitAdapter) show the icons of the downloaded resource package.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitListAdTest {

    @Test
    public void withoutASingleAdBackShowsTheListDialogWithPackageIcons() throws Exception {
        LocalServer server = LocalServer.start();
        // One colour per ad icon, so each row's icon can be matched to its ad by one pixel.
        int[] colors = {0xff2060c0, 0xffc04020, 0xff20a040};
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Builds the resource package in memory: icons/l0.png to icons/l2.png, each a 4x4 PNG of
        // its colour.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < 3; i++) {
                out.putNextEntry(new ZipEntry("icons/l" + i + ".png"));
                out.write(png(colors[i]));
            }
        }
        byte[] pack = zip.toByteArray();
        // Served under files/res/pack1.zip; res_size and res_md5 in the settings below are
        // computed from these same bytes.
        AnalyticsRoutes.putFile(server, "files/res/pack1.zip", pack);
        StringBuilder ads = new StringBuilder();
        // Ad lN gets title "Game N", description "Play N", a market clickUrl for com.example.gN,
        // its icon path inside the package and a tracker on the local server; AdsHost.start turns
        // the single quotes into double quotes.
        for (int i = 0; i < 3; i++) {
            ads.append(i == 0 ? "" : ",").append("{'adId':'l").append(i).append("','weight':1,'title':'Game ").append(i)
                    .append("','description':'Play ").append(i).append("','packageName':'com.example.g").append(i)
                    .append("','iconUrl':'icons/l").append(i).append(".png','clickUrl':'market://details?id=com.example.g").append(i)
                    .append("','trackUrl':'").append(LocalServer.BASE).append("track/l").append(i).append("'}");
        }
        // The EXIT placement names the single-image network before the list network, which has
        // threshold 2, and no single ad is configured; the dialog below shows two of the three
        // ads.
        com.up.ads.AdsHost.start("{'settings':{'url':'" + LocalServer.BASE + "apps.html','res_url':'" + LocalServer.BASE
                + "files/res/pack1.zip','res_size':" + pack.length + ",'res_md5':'" + md5(pack) + "','ad_list':[" + ads + "]},"
                + "'placements':[{'ad_type':'EXIT','placement_id':'exit_ads','networks':[{'platform':'exit_inner_single',"
                + "'description':'exit single'},{'platform':'exit_inner_list','threshold':2,'description':'exit list'}]}]}");
        // the package is downloaded and unpacked
        assertTrue(run(() -> StorageDirs.getResFile("icons/l2.png").exists(), 10000));

        // This back press comes before the exit ad is ready, so the game hears exitad_notready.
        PolyProxy.onBackPressed();
        await("exitad_notready", 1000);
        // A condition that never holds runs the looper clock the full 2000, giving the exit ad
        // time to become ready.
        run(() -> false, 2000);
        PolyProxy.onBackPressed();
        // The started intent is only recorded; building the activity from it runs the dialog's
        // setup.
        ActivityController<UPInnerListExitAdActivity> c = Robolectric.buildActivity(UPInnerListExitAdActivity.class,
                awaitStarted(UPInnerListExitAdActivity.class, 2000)).setup();
        UPInnerListExitAdActivity a = c.get();
        ListView list = a.findViewById(id(a, "ad_inner_exit_list_list"));
        // populateItems lays out the adapter's rows so that getChildAt can return them.
        Shadows.shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(id(a, "ad_inner_exit_list_button_more")).getVisibility());
        // each row: the ad's title and its icon from the package
        View row = list.getChildAt(1);
        String title = ((TextView) row.findViewById(id(a, "ad_inner_exit_list_item_title"))).getText().toString();
        // Which ad lands in row 1 is not fixed, so the number is read from the title's last digit:
        // "Game 2" gives n = 2, which picks "Play 2", colors[2] and com.example.g2 as the expected
        // values.
        int n = title.charAt(title.length() - 1) - '0';
        assertEquals("Play " + n, ((TextView) row.findViewById(id(a, "ad_inner_exit_list_item_desc"))).getText().toString());
        ImageView icon = row.findViewById(id(a, "ad_inner_exit_list_item_icon"));
        // The top-left pixel of the row's icon equals its PNG's colour, so the image came from the
        // unpacked package.
        assertEquals(colors[n], ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));

        // the row's button opens the store page and calls the ad's tracker
        row.findViewById(id(a, "ad_inner_exit_list_item_free")).performClick();
        // Takes the first ACTION_VIEW intent the app started; other started intents ahead of it
        // are dropped from the queue.
        Intent store = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertNotNull(store);
        assertEquals("market://details?id=com.example.g" + n, store.getDataString());
        // The click both requests the ad's trackUrl on the server and records a
        // _NEW_ETA_CLICK_LIST tracking event.
        assertTrue(run(() -> requests("/track/l" + n) > 0 && tracked("_NEW_ETA_CLICK_LIST") != null, 5000));

        // The yes button finishes the dialog and sends exitad_didexit to the game.
        a.findViewById(id(a, "ad_inner_exit_list_button_yes")).performClick();
        assertTrue(a.isFinishing());
        await("exitad_didexit", 1000);
        // Exactly two messages in all, each with an empty cpadsid: the earlier not-ready one and
        // the exit.
        assertEquals("[exitad_notready|exit ad not ready|, exitad_didexit|exit|]", heard().toString());

        // new settings whose icons are not down yet: the next dialog still lists the ads that were loaded
        SettingsManager.getInstance().update(new JSONObject("{'ad_list':[{'adId':'n1','weight':1,'iconUrl':'icons/n1.png'},"
                + "{'adId':'n2','weight':1,'iconUrl':'icons/n2.png'}]}"));
        // A further back press starts another list dialog.
        PolyProxy.onBackPressed();
        UPInnerListExitAdActivity a2 = Robolectric.buildActivity(UPInnerListExitAdActivity.class,
                awaitStarted(UPInnerListExitAdActivity.class, 2000)).setup().get();
        ListView list2 = a2.findViewById(id(a2, "ad_inner_exit_list_list"));
        Shadows.shadowOf(list2).populateItems();
        // Still two rows, each with a "Game N" title from the first ad list; the new n1 and n2 ads
        // have no title in the update.
        assertEquals(2, list2.getChildCount());
        for (int i = 0; i < 2; i++) {
            TextView rowTitle = list2.getChildAt(i).findViewById(id(a2, "ad_inner_exit_list_item_title"));
            assertTrue(rowTitle.getText().toString().startsWith("Game "));
        }
    }
}

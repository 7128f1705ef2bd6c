package com.up.ads.util;

import android.app.Application;

import com.up.ads.tool.SpHelper;
import com.up.ads.unity.PolyProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.AnalyticsRoutes;
import localserver.LocalServer;

import static com.up.ads.AdsHost.md5;
import static com.up.ads.AdsHost.png;
import static com.up.ads.AdsHost.requests;
import static com.up.ads.AdsHost.tracked;
import static com.up.ads.AdsHost.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Resource downloads after the online config arrives: the package is fetched, checked and
 * unpacked once; the in-house ads' files go to the cache; a file that fails is fetched again
 * after the others are done.
 */
@RunWith(RobolectricTestRunner.class)
public class ResDownloaderTest {

    @Test
    public void configDownloadsThePackageOnceAndRetriesAFailedFile() throws Exception {
        LocalServer server = LocalServer.start();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("icons/i.png"));
            out.write(png(0xff2060c0));
        }
        byte[] pack = zip.toByteArray(), a = png(0xffc04020), late = png(0xff20a040);
        AnalyticsRoutes.putFile(server, "files/res/pack2.zip", pack);
        AnalyticsRoutes.putFile(server, "files/ads/a.png", a);
        String p = LocalServer.BASE + "files/", packUrl = p + "res/pack2.zip";
        com.up.ads.AdsHost.start("{'ttl':1,'settings':{'max_retry':3,'res_url':'" + packUrl + "','res_size':" + pack.length
                + ",'res_md5':'" + md5(pack) + "','ad_list':[{'adId':'x','resUrl1':'" + p + "ads/late.png','resSize1':" + late.length
                + ",'resMd51':'" + md5(late) + "','resUrl2':'" + p + "ads/a.png','resSize2':" + a.length + ",'resMd52':'" + md5(a) + "'}]},"
                + "'placements':[{'ad_type':'INTERSTITIAL','placement_id':'house','networks':[{'platform':'inner','slotId':'h'}]}]}");
        Application app = RuntimeEnvironment.getApplication();

        // the package is unpacked and remembered; the good file is cached; the missing one failed
        assertTrue(waitReal(() -> StorageDirs.getResFile("icons/i.png").exists() && StorageDirs.hasCache(p + "ads/a.png")
                && tracked("_NEW_SSD_DLDNOK") != null, 15000));
        assertEquals(packUrl, SpHelper.getString(app, "FINISH_RES_URL_KEY"));
        assertArrayEquals(a, Files.readAllBytes(StorageDirs.getCacheFile(p + "ads/a.png").toPath()));
        assertTrue(tracked("_NEW_SSD_DLD") != null && tracked("_NEW_SSD_DLDOK") != null);
        assertFalse(StorageDirs.hasCache(p + "ads/late.png"));

        // the failed file is fetched again (5 s after the others finished) once the server has it
        AnalyticsRoutes.putFile(server, "files/ads/late.png", late);
        run(() -> false, 4800);
        assertFalse(StorageDirs.hasCache(p + "ads/late.png"));
        assertTrue(run(() -> StorageDirs.hasCache(p + "ads/late.png"), 5000) || waitReal(() -> StorageDirs.hasCache(p + "ads/late.png"), 5000));
        assertArrayEquals(late, Files.readAllBytes(StorageDirs.getCacheFile(p + "ads/late.png").toPath()));

        // the next config (after its ttl, when the game is back in focus) fetches neither again
        long packGets = requests("/files/res/pack2.zip"), aGets = requests("/files/ads/a.png");
        long configs = requests("/adConfig.php");
        PolyProxy.onApplicationFocus(true);
        assertTrue(run(() -> requests("/adConfig.php") > configs, 3000));
        run(() -> false, 1000);
        assertEquals(packGets, requests("/files/res/pack2.zip"));
        assertEquals(aGets, requests("/files/ads/a.png"));
    }

    /** Waits in real time (the download thread's retries sleep), idling the main looper. */
    static boolean waitReal(java.util.function.BooleanSupplier cond, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
        }
        return cond.getAsBoolean();
    }

}

package com.melrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.copy.android.zipfile.APKExpansionSupport;
import com.copy.sp.app.SharedPreferencesImpl;
import com.melrevo.database.DBManager;
import com.melrevo.net.HttpParamBuilder;
import com.melrevo.net.INetworkListener;
import com.melrevo.net.MethodType;
import com.melrevo.net.NetHosts;
import com.melrevo.net.NetworkManager;
import com.melrevo.net.webproxy.bean.HttpRequest;
import com.melrevo.net.webproxy.buff.IoBuffer;
import com.melrevo.net.webproxy.util.ProxyHttpUtil;
import com.melrevo.report.Reporter;
import com.melrevo.security.AESUtils;
import com.melrevo.utils.BaseUtils;
import com.melrevo.utils.CommonUtils;
import com.melrevo.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;
import localserver.MelrevoRoutes;
import start.Start;

/** The com.melrevo base library: transport, report queue, prefs file, crypto, zip, proxy codec. */
@RunWith(RobolectricTestRunner.class)
public class MelrevoTest {

    @Test
    public void reportReachesCollector() {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer server = LocalServer.start();
        MelrevoRoutes.register(server);
        NetworkManager.getInstance().init(app);
        assertEquals("127.0.0.1:" + LocalServer.PORT, NetHosts.resolve("collector.example"));
        Map<String, Object> publicMap = new HashMap<String, Object>();
        publicMap.put("gameId", 1001);
        publicMap.put("note", "a+b=c&d");
        Reporter.getInstance().commonReportEvent(app, 14, 12, "bill#1", publicMap);
        assertTrue(Start.runUntil(() -> server.store.get(MelrevoRoutes.STORE_REPORTS) != null, 5000));
        List<?> reports = (List<?>) server.store.get(MelrevoRoutes.STORE_REPORTS);
        assertEquals("{eventId=14, subEventId=12, bills=bill#1}", reports.get(0).toString());
    }

    @Test
    public void offlineBillsAreMergedAndErrorsCarryStatus() {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer.start();
        NetworkManager.getInstance().init(app);
        DBManager.getInstance(app).addData(3, 4, "one");
        DBManager.getInstance(app).addData(3, 4, "two");
        assertEquals("one|two", DBManager.getInstance(app).queryData(3, 4));

        final String[] result = new String[1];
        HttpParamBuilder builder = new HttpParamBuilder();
        builder.setUri(LocalServer.BASE + "no/such/path").setMethodType(MethodType.POST).setHttpType(true)
                .setListener(new INetworkListener() {
                    public void onFinished(JSONObject response) { result[0] = "ok " + response; }
                    public void onError(String errorInfo) { result[0] = errorInfo; }
                });
        NetworkManager.getInstance().addJsonReq(builder.getHttpParam());
        assertTrue(Start.runUntil(() -> result[0] != null, 5000));
        assertTrue(result[0], result[0].startsWith("404|no route /no/such/path|"));
    }

    @Test
    public void prefsFileCryptoZipAndProxyCodec() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File file = new File(dir, "t_sdk.xml");
        SharedPreferences prefs = new SharedPreferencesImpl(file);
        assertTrue(prefs.edit().putString("a", "x<&>\"y").putBoolean("b", true).putInt("c", 7).commit());
        SharedPreferences again = new SharedPreferencesImpl(file);
        assertEquals("x<&>\"y", again.getString("a", null));
        assertTrue(again.getBoolean("b", false));
        assertEquals(7, again.getInt("c", 0));
        again.edit().remove("a").apply();
        assertNull(new SharedPreferencesImpl(file).getString("a", null));

        String enc = AESUtils.encrypt("secret", "user1");
        assertNotNull(enc);
        assertEquals("secret", AESUtils.decrypt(enc, "user1"));
        assertEquals("5ebe2294ecd0e0f08eab7690d2a6ee69", BaseUtils.md5Str("secret"));
        assertEquals(0, BaseUtils.parseInt("x1"));
        assertEquals("a=1&b=%26", CommonUtils.mergeMap2UrlParam(new java.util.TreeMap<String, Object>() {{
            put("a", 1); put("b", "&"); }}));

        File zip = new File(dir, "main.obb");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        zos.putNextEntry(new ZipEntry("assets/Config.txt"));
        zos.write("name#1.2.3".getBytes("UTF-8"));
        zos.close();
        assertEquals("name#1.2.3", BaseUtils.convertStreamToString(
                APKExpansionSupport.getResourceZipFile(new String[]{zip.getPath()}).getInputStream("assets/Config.txt")));
        File copy = new File(dir, "sub/copy.obb");
        assertTrue(FileUtils.copyFile(zip, copy));
        assertEquals(copy, FileUtils.searchFile(dir, "copy.obb"));

        JSONObject headers = new JSONObject().put("time", "1");
        byte[] pb = ProxyHttpUtil.UrlToPB("http://www.gameportal.example/pay/common/getNewPayType?gameId=7&x=y",
                headers, null, "body", null);
        HttpRequest req = new HttpRequest();
        req.read(IoBuffer.wrap(pb));
        assertEquals("/pay/common/getNewPayType", req.getUri());
        assertEquals(7, req.getParams().getGameId());
        assertEquals("body", req.getBody().getSval());
    }
}

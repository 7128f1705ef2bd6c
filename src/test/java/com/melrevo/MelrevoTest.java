/*
 * Exercises the com.melrevo HTTP layer against the local server. A request built with
 * HttpParamBuilder goes through NetworkManager's JSON queue, and its listener's onError gets the
 * failure text, which the test polls for with Start.runUntil. A second test encodes a URL with
 * ProxyHttpUtil and decodes it into an HttpRequest, then checks that the base URL and a parameter
 * come through.
 */
package com.melrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.app.Application;
import com.melrevo.net.HttpParamBuilder;
import com.melrevo.net.INetworkListener;
import com.melrevo.net.MethodType;
import com.melrevo.net.NetworkManager;
import com.melrevo.net.webproxy.bean.HttpRequest;
import com.melrevo.net.webproxy.buff.IoBuffer;
import com.melrevo.net.webproxy.util.ProxyHttpUtil;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import localserver.LocalServer;
import start.Start;

/** The com.melrevo network layer's error path. */
@RunWith(RobolectricTestRunner.class)
public class MelrevoTest {

    @Test
    public void httpErrorsReachTheCallerWithStatusAndBody() {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer.start();
        // NetworkManager is initialised with the application before any request is queued.
        NetworkManager.getInstance().init(app);

        // A one-element array lets the anonymous listener write its result back to the test, where
        // runUntil polls it.
        final String[] result = new String[1];
        HttpParamBuilder builder = new HttpParamBuilder();
        builder.setUri(LocalServer.BASE + "no/such/path").setMethodType(MethodType.POST).setHttpType(true)
                .setListener(new INetworkListener() {
                    public void onFinished(JSONObject response) { result[0] = "ok " + response; }
                    public void onError(String errorInfo) { result[0] = errorInfo; }
                });
        NetworkManager.getInstance().addJsonReq(builder.getHttpParam());
        assertTrue(Start.runUntil(() -> result[0] != null, 5000));
        // An HTTP error reaches onError as status|body|…: the 404 comes first, then the server's
        // no-route text.
        assertTrue(result[0], result[0].startsWith("404|no route /no/such/path|"));

        // a server error without the isConcrete field is still an error
        LocalServer.start().route("/t/ret0", r -> LocalServer.Response.json("{\"ret\":0,\"msg\":\"busy\"}"));
        // Reset so the wait below sees only the second answer; the same builder and listener are
        // reused with a new URI.
        result[0] = null;
        builder.setUri(LocalServer.BASE + "t/ret0");
        NetworkManager.getInstance().addJsonReq(builder.getHttpParam());
        assertTrue(Start.runUntil(() -> result[0] != null, 5000));
        assertEquals("web return ret = 0", result[0]);
    }

    @Test
    public void socketRequestsKeepHttpsAndParamsWithoutValue() {
        // a parameter whose value is null goes out as "sdkVersion="
        byte[] data = ProxyHttpUtil.UrlToPB("https://example.com/v3/user/info?sdkVersion=&channel=c1", null, null, null, null);
        HttpRequest req = new HttpRequest();
        // Decoding the encoded bytes back into an HttpRequest shows what would be sent.
        req.read(IoBuffer.wrap(data));
        assertEquals("https://example.com/v3/user/info", ProxyHttpUtil.getBaseUrl(req));
        assertEquals("c1", req.getParams().getChannel());
    }
}

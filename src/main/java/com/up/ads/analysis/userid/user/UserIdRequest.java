/*
 * Posts this device's ids together with the app's product, channel, version and package to the
 * user-id endpoint, as a form body. BaseRequest runs it on a worker thread and hands the reply's
 * body and status to its callback.
 */
package com.up.ads.analysis.userid.user;

import android.content.Context;

import com.up.ads.analysis.core.AnalysisConfig;
import com.up.ads.analysis.core.AnalysisManager;
import com.up.ads.analysis.device.DeviceInfo;
import com.up.ads.analysis.f.http.EndpointConfig;
import com.up.ads.analysis.userid.BaseRequest;
import com.up.ads.tool.http.HttpClient;
import com.up.ads.tool.http.UrlQuery;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the analytics server for this device's user id. Reply:
 * {"success":true,"userId":"...","statusCode":200} (200 = a new user).
 */
public class UserIdRequest extends BaseRequest {
    @Override
    protected HttpClient.Result send() throws Exception {
        Context context = AnalysisManager.getInstance().getContext();
        AnalysisConfig config = AnalysisManager.getInstance().getConfig();
        Map<String, String> params = new HashMap<>();
        params.put("pid", config.pid == null ? "" : config.pid);
        params.put("cid", config.cid == null ? "" : config.cid);
        params.put("vc", String.valueOf(config.versionCode));
        // getDeviceUuid returns "" while the key-value store is not ready, so did can be empty.
        params.put("did", DeviceInfo.getDeviceUuid());
        // Without a context, aid and pkg are sent empty instead of failing the request.
        params.put("aid", context == null ? "" : DeviceInfo.getPrimaryId(context));
        params.put("pkg", context == null ? "" : context.getPackageName());
        Map<String, String> headers = new HashMap<>();
        // The body is UrlQuery's text of the params, so the header declares a UTF-8 form body.
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return HttpClient.execute("POST", EndpointConfig.getUserIdUrl(), new UrlQuery().addParams(params).toString(),
                headers, HttpClient.TIMEOUT_MS);
    }
}

/*
 * Builds the config GET that BaseRequest runs on its worker thread. The product id, channel id and
 * version code are read from the manager's config when send runs, not when the request is created.
 */
package com.up.ads.analysis.userid.config;

import com.up.ads.analysis.core.AnalysisConfig;
import com.up.ads.analysis.core.AnalysisManager;
import com.up.ads.analysis.f.http.EndpointConfig;
import com.up.ads.analysis.userid.BaseRequest;
import com.up.ads.tool.http.HttpClient;
import com.up.ads.tool.http.UrlQuery;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the analytics config of this product and channel (read by AnalysisManager.onConfigResponse).
 */
public class AnalysisRequest extends BaseRequest {
    @Override
    protected HttpClient.Result send() throws Exception {
        AnalysisConfig config = AnalysisManager.getInstance().getConfig();
        Map<String, String> params = new HashMap<>();
        // A null pid or cid is sent as an empty value.
        params.put("pid", config.pid == null ? "" : config.pid);
        params.put("cid", config.cid == null ? "" : config.cid);
        params.put("vc", String.valueOf(config.versionCode));
        // The params go into the query string of the config URL; the GET has no body and no extra
        // headers.
        return HttpClient.execute("GET", new UrlQuery().addParams(params).appendToUrl(EndpointConfig.getConfigUrl()),
                null, null, HttpClient.TIMEOUT_MS);
    }
}

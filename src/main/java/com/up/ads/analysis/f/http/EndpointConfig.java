package com.up.ads.analysis.f.http;

/**
 * URLs of the analytics server: event upload, user id and config. The host follows useNewHost
 * (which AnalysisCore.init sets); the system property up.analysis.host, when set, replaces it
 * (e.g. "http://127.0.0.1:18765/analysis" for a server on this machine).
 */
public class EndpointConfig {
    public static final String HOST_PROPERTY = "up.analysis.host";

    public static boolean useNewHost = true;

    private static String getHost() {
        return System.getProperty(HOST_PROPERTY,
                useNewHost ? "https://analysis.ads-sdk.example" : "https://analysis-cn.ads-sdk.example");
    }

    /** Where batches of event records are posted. */
    public static String getUrl() {
        return getHost() + "/upload";
    }

    public static String getUserIdUrl() {
        return getHost() + "/userid";
    }

    public static String getConfigUrl() {
        return getHost() + "/config";
    }
}

package com.up.ads.request;

import com.up.channel.ReportConfig;

/**
 * Every URL is chosen on each call from ReportConfig.useNewHost, so changing that flag affects the
 * next URL requested. All methods pick between the same two hosts.
 */
public class ServerUrls {
    /** Setting: this system property, when set, replaces the host (e.g. "http://127.0.0.1:18765/ads-sdk"). */
    public static final String HOST_PROPERTY = "up.ads.host";
    /** Setting: this system property, when set, replaces the country-code hosts. */
    public static final String COUNTRY_HOST_PROPERTY = "up.country.host";

    public static String getSdkHost() {
        return System.getProperty(HOST_PROPERTY, ReportConfig.useNewHost ? "https://ads-sdk.sdk-host.example" : "https://ads-sdk-cn.sdk-host.example");
    }

    public static String getVersionUrl() {
        return getSdkHost() + "/ver.php";
    }

    public static String getAdConfigUrl() {
        return getSdkHost() + "/adConfig.php";
    }

    public static String getGdprUserUrl() {
        return getSdkHost() + "/gdpr_user";
    }

    public static String getGdprAuthUrl() {
        return getSdkHost() + "/gdpr_auth";
    }

    public static String getIsEuUrl() {
        return getSdkHost() + "/is_eu";
    }

    public static String getAdBiddingUrl() {
        return getSdkHost() + "/adBidding.php";
    }

    /**
     * Plain HTTP endpoints addressed by IP (unless the setting replaces them), used regardless of
     * useNewHost.
     */
    public static final String[] countryCodeHosts = {
            System.getProperty(COUNTRY_HOST_PROPERTY, "http://203.0.113.1") + "/get_country_code",
            System.getProperty(COUNTRY_HOST_PROPERTY, "http://203.0.113.2") + "/get_country_code",
            System.getProperty(COUNTRY_HOST_PROPERTY, "http://203.0.113.3") + "/get_country_code",
            System.getProperty(COUNTRY_HOST_PROPERTY, "http://203.0.113.4") + "/get_country_code",
            System.getProperty(COUNTRY_HOST_PROPERTY, "http://203.0.113.5") + "/get_country_code",
            System.getProperty(COUNTRY_HOST_PROPERTY, "http://203.0.113.6") + "/get_country_code"
    };
}

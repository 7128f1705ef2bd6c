package com.up.ads.request;

import com.up.channel.ReportConfig;

/**
 * Every URL is chosen on each call from ReportConfig.useNewHost, so changing that flag affects the
 * next URL requested. All methods pick between the same two hosts.
 */
public class ServerUrls {
    public static String getSdkHost() {
        return ReportConfig.useNewHost ? "https://ads-sdk.sdk-host.example" : "https://ads-sdk-cn.sdk-host.example";
    }

    public static String getVersionUrl() {
        return ReportConfig.useNewHost ? "https://ads-sdk.sdk-host.example/ver.php" : "https://ads-sdk-cn.sdk-host.example/ver.php";
    }

    public static String getAdConfigUrl() {
        return ReportConfig.useNewHost ? "https://ads-sdk.sdk-host.example/adConfig.php" : "https://ads-sdk-cn.sdk-host.example/adConfig.php";
    }

    public static String getGdprUserUrl() {
        return ReportConfig.useNewHost ? "https://ads-sdk.sdk-host.example/gdpr_user" : "https://ads-sdk-cn.sdk-host.example/gdpr_user";
    }

    public static String getGdprAuthUrl() {
        return ReportConfig.useNewHost ? "https://ads-sdk.sdk-host.example/gdpr_auth" : "https://ads-sdk-cn.sdk-host.example/gdpr_auth";
    }

    public static String getIsEuUrl() {
        return ReportConfig.useNewHost ? "https://ads-sdk.sdk-host.example/is_eu" : "https://ads-sdk-cn.sdk-host.example/is_eu";
    }

    public static String getAdBiddingUrl() {
        return ReportConfig.useNewHost ? "https://ads-sdk.sdk-host.example/adBidding.php" : "https://ads-sdk-cn.sdk-host.example/adBidding.php";
    }

    /**
     * Plain HTTP endpoints addressed by IP, used regardless of useNewHost.
     */
    public static final String[] countryCodeHosts = {
            "http://203.0.113.1/get_country_code",
            "http://203.0.113.2/get_country_code",
            "http://203.0.113.3/get_country_code",
            "http://203.0.113.4/get_country_code",
            "http://203.0.113.5/get_country_code",
            "http://203.0.113.6/get_country_code"
    };
}

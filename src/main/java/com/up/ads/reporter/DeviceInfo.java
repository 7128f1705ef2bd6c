package com.up.ads.reporter;

/**
 * The device block sent with each batch of ad reports (filled by DeviceInfoCollector).
 */
public class DeviceInfo {
    public String packageName;
    public String aid;
    public String openId;
    public String gaid;
    public String userId;
    public String channel;
    public String subChannel;
    public String os;
    public String brand;
    public String model;
    public String buildVersion;
    public String versionName;
    public String sdkVersion;
    public String display;
}

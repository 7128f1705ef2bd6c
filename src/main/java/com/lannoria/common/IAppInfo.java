/*
 * Holds six text facts about one installed app, filled through setters and read back one at a time
 * or as a single '#'-joined line from getData. Every field is a String, numbers and times
 * included, and any field never set stays null.
 */
package com.lannoria.common;

public class IAppInfo {

    String applicationName; // 应用名称
    String firstInstallTime; // 第一次安装时间
    String packageName; // 应用包名
    String signature; // 签名信息
    String versionCode; // 应用版本号
    String versionName; // 应用版本名称

    public String getApplicationName() {
        return applicationName;
    }

    /**
     * 返回格式 applicationName packageName signature versionCode
     * versionName firstInstallTime #号分隔
     */
    public String getData() {
        // The order is name, package, signature, versionCode, versionName, firstInstallTime. A
        // null field becomes the text "null". A field that itself holds '#' cannot be split back
        // apart: "A#b" as the name gives seven pieces.
        return applicationName + "#" + packageName + "#" + signature + "#" + versionCode
                + "#" + versionName + "#" + firstInstallTime;
    }

    public String getFirstInstallTime() {
        return firstInstallTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSignature() {
        return signature;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setFirstInstallTime(String firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}

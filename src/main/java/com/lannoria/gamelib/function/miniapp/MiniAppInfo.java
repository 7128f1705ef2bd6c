/*
 * Plain data holder for one mini-program jump entry: a path, a version, a user name and an icon
 * URL. Each is a string stored and read through bean-style getters and setters with no checks, so
 * any field may be null.
 */
package com.lannoria.gamelib.function.miniapp;

public class MiniAppInfo {


    /**
     path 微信跳转地址
     ver 跳转版本（测试版/正式版）
     username 小程序usersname
     icon url
     */


    private String path;
    private String ver;
    private String userName;
    private String icon;

    public String getIcon() {
        return icon;
    }

    public String getPath() {
        return path;
    }

    public String getUserName() {
        return userName;
    }

    public String getVer() {
        return ver;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, because string concatenation converts them that way.
        return "MiniAppInfo{" +
                "path='" + path + '\'' +
                ", ver='" + ver + '\'' +
                ", userName='" + userName + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }
}

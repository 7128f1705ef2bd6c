package com.lannoria.zgsdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * The SDK calls a game makes: init, login, pay, switch account and exit.
 */
public interface IZGSDK {

    void init(Context context, IZGCallback callback);

    void login(Context context, IZGCallback callback, JSONObject extInfo);

    void pay(Context context, IZGCallback callback, ZGPayInfo payInfo);

    boolean exit(Context context, boolean isGameExit);

    void switchAccount(Context context, IZGCallback callback);
}

package com.lannoria.gamelib.plugin.sdk;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * A barcode plugin: scan a code, or draw one for some data.
 */
public interface IZebraCrossing {

    void init(Context context, JSONObject config);

    void scan(Context context, int style);

    Bitmap generate(Context context, String data);
}

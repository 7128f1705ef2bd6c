package com.up.ads.analysis.util.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes an event payload for the record line: Base64 of its UTF-8 bytes, which never holds the
 * record separators U+0001 and ';'.
 */
public class PayloadCodec {
    public static String encode(String data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

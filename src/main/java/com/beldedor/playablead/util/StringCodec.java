package com.beldedor.playablead.util;

import com.sm.up.decode.UpDecode;

/** Encodes text sent with the analytics events, with the transport codec the requests use. */
public class StringCodec {
    public static String encrypt(String text) {
        return UpDecode.encodeTextForString(text, null);
    }
}

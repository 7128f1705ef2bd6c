package com.up.ads.tool.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class StringUtils {
    /** MD5 of the text's UTF-8 bytes as lower-case hex; "" for null. */
    public static String getMd5Value(String text) {
        if (text == null) {
            return "";
        }
        try {
            return Md5Utils.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Throwable t) {
            return "";
        }
    }
}

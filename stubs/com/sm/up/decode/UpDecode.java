/*
 * Stand-in for the transport codec com.sm.up.decode.UpDecode (the ad SDK and its servers encode
 * request bodies, replies and cached configs with it); not the real codec. Text is gzipped and
 * Base64-encoded (URL-safe, no padding), so decode(encode(x)) == x; decode gives null for text it
 * cannot read.
 */
package com.sm.up.decode;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class UpDecode {
    private static volatile Context sContext;

    private UpDecode() {
    }

    public static void initWithContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    /** The encoded text; the key is not used by this codec. Null gives null. */
    public static String encodeTextForString(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (OutputStream out = new GZIPOutputStream(bytes)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    /** The text encodeTextForString made, or null when this is not such text. */
    public static String decodeTextForString(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            byte[] data = Base64.getUrlDecoder().decode(text.trim());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}

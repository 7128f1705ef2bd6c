/*
 * Copies one file byte for byte to another path, creating the destination's folders first.
 */
package com.up.ads.tool.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileReadUtil {
    /** Copies src over dst, making dst's folders; false when src is missing or the copy fails. */
    public static boolean copyFile(String src, String dst) {
        File from = new File(src);
        if (!from.isFile()) {
            return false;
        }
        File to = new File(dst);
        File parent = to.getParentFile();
        // The mkdirs result is not checked; a folder that cannot be made shows up as the
        // FileOutputStream failing below.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Throwable t) {
            // On any failure the destination is deleted, so no partly written copy is left behind
            // when false is returned.
            to.delete();
            return false;
        }
    }
}

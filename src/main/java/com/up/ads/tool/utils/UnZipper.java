/*
 * Unpacks a zip file into a folder and reports one of three result codes. Each entry's path is
 * resolved to a canonical file and checked against the canonical folder before anything is written
 * for it.
 */
package com.up.ads.tool.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipper {
    /** The zip file is missing. */
    public static final int RESULT_NO_FILE = 1;
    /** The zip could not be read or written out. */
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_SUCCESS = 3;

    /**
     * Unpacks every entry of the zip under destDir; an entry whose path would leave destDir is
     * refused (the whole unpack fails).
     */
    public static int unzip(String zipPath, String destDir) {
        File zip = new File(zipPath);
        if (!zip.isFile()) {
            return RESULT_NO_FILE;
        }
        try (ZipFile zipFile = new ZipFile(zip)) {
            // The canonical form makes the prefix check below compare resolved paths, with ".."
            // segments and links already removed.
            File root = new File(destDir).getCanonicalFile();
            root.mkdirs();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName()).getCanonicalFile();
                // The separator stops a sibling folder from passing: with root /data/out,
                // /data/outer/x starts with "/data/out" but not with "/data/out/". Entries written
                // before a refused one stay on disk.
                if (!target.getPath().startsWith(root.getPath() + File.separator) && !target.equals(root)) {
                    return RESULT_FAILED;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                // Parents are made here too, because a zip may list a file without a separate
                // entry for its folder.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return RESULT_SUCCESS;
        } catch (Throwable t) {
            return RESULT_FAILED;
        }
    }
}

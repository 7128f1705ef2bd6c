/*
 * Looks up game versions from Config.txt. The assets copy is parsed once into a cached
 * gameId-to-version map for getDefaultVersion. getExternalVersion reads the copy inside an OBB
 * expansion file and keeps only its last version field. getUpdateVersion reads a saved version
 * from preferences. Versions are stored as integers with their dots removed.
 */
package com.lannoria.gamelib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.copy.android.zipfile.APKExpansionSupport;
import com.melrevo.annotation.Keep;
import com.melrevo.utils.BasePrefsUtils;
import com.melrevo.utils.BaseUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.PatternSyntaxException;

@Keep
public class VersionUtils {

    private static final String UPDATE_VERSION = "_update_version";

    private static final String CONFIG_TXT = "Config.txt";

    /**
     * Built on the first successful getDefaultVersion and never rebuilt afterwards.
     */
    private static SparseIntArray array;

    private static SparseIntArray buildVersionArray(InputStream stream) {
        SparseIntArray array = new SparseIntArray();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line;
        String[] strs;
        int gameId;
        int version;
        try {
            while ((line = reader.readLine()) != null) {
                // Uses the last two '#' fields of each line: "x#1001#1.2.3" maps id 1001 to 123.
                // Removing the dots means "1.2.3" and "12.3" give the same number.
                strs = line.split("#");
                if (strs.length < 2) {
                    continue;
                }
                gameId = BaseUtils.parseInt(strs[strs.length - 2]);
                version = BaseUtils.parseInt(strs[strs.length - 1].replace(".", ""));
                // Entries with a zero id or version are skipped, and a repeated id keeps the later
                // line's version.
                if (gameId != 0 && version != 0) {
                    array.put(gameId, version);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public static int getDefaultVersion(Context context, int gameId) {
        int result = 0;
        try {
            if (array == null) {
                array = buildVersionArray(context.getAssets().open(CONFIG_TXT));
            }
            // An id not in the map gives 0. If the asset fails to open, the cache stays null, 0 is
            // returned, and the next call tries again.
            result = array.get(gameId);
        } catch (IOException e) {
        }
        return result;
    }

    public static int getExternalVersion(File obbFile) {
        try {
            if (obbFile != null && obbFile.exists()) {
                // The path of Config.txt inside the expansion zip.
                String packageName = "assets" + File.separator + CONFIG_TXT;
                InputStream stream = APKExpansionSupport.getResourceZipFile(
                        new String[]{obbFile.getAbsolutePath()}).getInputStream(packageName);
                if (stream != null) {
                    String xml = BaseUtils.convertStreamToString(stream);
                    return parseGameVersion(xml);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getUpdateVersion(int gameId) {
        // The key is the id plus a suffix, e.g. "1001_update_version"; it defaults to 0.
        return BasePrefsUtils.getInstance().getInt(gameId + UPDATE_VERSION, 0);
    }

    private static int parseGameVersion(String xml) {
        int version = 0;
        try {
            if (!TextUtils.isEmpty(xml)) {
                // The whole text is split on '#', and only the last piece is used as the version.
                String[] strs = xml.split("#");
                if (strs.length > 0) {
                    version = BaseUtils.parseInt(strs[strs.length - 1].replace(".", ""));
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
        return version;
    }
}

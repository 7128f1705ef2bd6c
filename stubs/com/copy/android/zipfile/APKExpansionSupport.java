/*
 * Stand-in for the repackaged Play APK Expansion zip library (com.copy.android.zipfile), which no served
 * package provides: a java.util.zip version with only the members the project calls.
 */
package com.copy.android.zipfile;

import java.io.IOException;

/** Opens expansion (OBB) zip files. */
public class APKExpansionSupport {

    /** One view over the given zips; an entry in a later zip hides the same entry in an earlier one. */
    public static ZipResourceFile getResourceZipFile(String[] expansionFiles) throws IOException {
        ZipResourceFile file = null;
        for (String path : expansionFiles) {
            if (file == null) {
                file = new ZipResourceFile(path);
            } else {
                file.addPatchFile(path);
            }
        }
        return file;
    }
}

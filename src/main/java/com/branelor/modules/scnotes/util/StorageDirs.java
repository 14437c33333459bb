package com.branelor.modules.scnotes.util;

import com.branelor.App;

/** Where the notes of a score keep their files. */
public class StorageDirs {

    public static String getImagesDir(String scoreId) {
        // scoreId goes into the path as it is, and the result has no trailing slash.
        return App.getExternalStoragePath() + "/scnotes/" + scoreId + "/images";
    }
}

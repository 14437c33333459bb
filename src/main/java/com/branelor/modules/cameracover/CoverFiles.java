package com.branelor.modules.cameracover;

import com.branelor.App;

/**
 * Where the covers the user makes are saved, and where the cover overlays shipped as page
 * resources are found.
 */
class CoverFiles {
    /**
     * Worked out once, when the class is first used.
     */
    static String directory = App.getExternalStoragePath() + "/covers";

    /** A new JPEG file name in the directory, named by the time it is made. */
    static String newFilePath(String dir) {
        // Named by milliseconds, e.g. "cover_<millis>.jpg"; two covers in the same millisecond get
        // the same name.
        return dir + "/cover_" + System.currentTimeMillis() + ".jpg";
    }

    /** The file of a cover overlay shipped as a page resource; null when the app has none of that name. */
    static String resolveCoverPath(String name) {
        return App.getResourceFilePath(name);
    }
}

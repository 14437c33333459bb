package com.branelor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileNameUtils {
    /** Keeps letters, digits, '.', '-' and '_'; anything else becomes '_'. Null stays null. */
    public static String sanitizeFileName(String name) {
        // Example: "my file(1).png" becomes "my_file_1_.png"; non-ASCII letters also become '_'.
        return name == null ? null : name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static String getFileName(String path) {
        // Only the last name in the path is kept, e.g. "/a/b/c.txt" gives "c.txt".
        return new File(path).getName();
    }

    public static String removeExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps names that only start with a dot whole; "a.tar.gz" gives "a.tar".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * A file path for the content a Uri names: the path itself for file Uris, otherwise a copy in
     * the cache folder. Null when the content can't be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // File Uris are returned as they are, with no copy made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The name carries the current time, so each pick gets its own copy in the cache folder.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            StreamUtil.copy(in, out);
            return copy.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            // A copy that failed partway is deleted, so no partial file is returned.
            copy.delete();
            return null;
        }
    }
}

package com.branelor.util;

import android.net.Uri;

public class UriUtil {
    /** The URL's last path segment without ".html"; empty when the URL has no path. */
    public static String extractFileNameFrom(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        if (segment == null) {
            return "";
        }
        // Only a lowercase ".html" suffix is removed, e.g. ".../page.html" gives "page" and
        // "page.HTML" is kept as it is.
        return segment.endsWith(".html") ? segment.substring(0, segment.length() - ".html".length()) : segment;
    }
}

package com.branelor.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HTTPUtil {

    /**
     * URL-encodes the parameters as "key=value&..."; a null or empty map gives "" (never null).
     * A null value is sent as an empty one.
     */
    public static String buildQueryString(Map<String, String> params) {
        // Parameters follow the map's iteration order; pass an ordered map when the order matters.
        StringBuilder query = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Example: {"a b": "x&y"} gives "a+b=x%26y"; spaces become '+'.
            query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}

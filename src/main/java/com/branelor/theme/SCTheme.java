/*
 * Reads two colours from the config's "theme" object into ints once, falling back to fixed
 * defaults when the object or a key is missing.
 */
package com.branelor.theme;

import android.graphics.Color;

import com.branelor.AppConfig;

import org.json.JSONObject;

/** The app's colours ("theme" in the config). */
public class SCTheme {
    private final int primaryColor;
    private final int textColor;

    public SCTheme(int primaryColor, int textColor) {
        this.primaryColor = primaryColor;
        this.textColor = textColor;
    }

    public static SCTheme fromConfig(AppConfig config) {
        JSONObject theme = config.json.optJSONObject("theme");
        if (theme == null) {
            theme = new JSONObject();
        }
        // Color.parseColor throws IllegalArgumentException for text it cannot read, so a bad value
        // in the config fails here instead of falling back to the default.
        return new SCTheme(Color.parseColor(theme.optString("primaryColor", "#3F51B5")),
                Color.parseColor(theme.optString("textColor", "#212121")));
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getTextColor() {
        return textColor;
    }
}

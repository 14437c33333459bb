package com.branelor.theme;

import android.content.res.ColorStateList;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

/** Applies the app's theme to views that pages create. */
public class ThemeStyler {
    public static void applyToEditText(SCTheme theme, EditText editText) {
        editText.setTextColor(theme.getTextColor());
        // ViewCompat applies the tint on older API levels too.
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(theme.getPrimaryColor()));
    }
}

/*
 * Styles an activity and its page. The action bar either takes the theme's primary colour or is
 * hidden, and full screen also adds the window flag. Page and text views read optional colour and
 * size strings from a style Bundle.
 */
package com.branelor.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.branelor.SCActivity;

/**
 * Applies the app theme to an activity's bars, and a page's style (PAGE_STYLE: backgroundColor,
 * textColor, textSize in sp) to its views. Values that are not set leave the defaults.
 */
public class PageStyler {
    public static void applyAppBarTheme(SCActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(activity.getSCTheme().getPrimaryColor()));
        }
    }

    public static void setFullScreenTheme(SCActivity activity) {
        // Full screen also drops the action bar, so both steps apply.
        setNoActionBarTheme(activity);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setNoActionBarTheme(SCActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public static void applyPageStyle(View view, Bundle style) {
        // The colour string goes to Color.parseColor, which throws on text it can't read.
        if (style != null && style.getString("backgroundColor") != null) {
            view.setBackgroundColor(Color.parseColor(style.getString("backgroundColor")));
        }
    }

    public static void applyTextStyle(TextView textView, Bundle style) {
        if (style == null) {
            return;
        }
        // Colour and size are set independently, so either may be present without the other.
        if (style.getString("textColor") != null) {
            textView.setTextColor(Color.parseColor(style.getString("textColor")));
        }
        if (style.getString("textSize") != null) {
            // Parsed as a float in sp, so "16" gives 16sp; text that is not a number throws
            // NumberFormatException.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(style.getString("textSize")));
        }
    }
}

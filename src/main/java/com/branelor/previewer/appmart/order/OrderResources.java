/*
 * Looks resources up through ContextCompat, which chooses the right platform call for the device's
 * API level; an unknown id throws Resources.NotFoundException.
 */
package com.branelor.previewer.appmart.order;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * The order screens' drawables and colours by resource id.
 */
public class OrderResources {

    public static Drawable getDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}

// Stand-in for the Facebook Audience Network SDK (not served here): renders a native ad as a plain
// placeholder view that says it is an ad.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeAdView {
    /**
     * Only two heights here; the SDK's Type also has HEIGHT_100 and HEIGHT_120.
     */
    public enum Type {
        HEIGHT_300(300), HEIGHT_400(400);

        final int height;

        Type(int height) {
            this.height = height;
        }
    }

    public static View render(Context context, NativeAd ad, Type type) {
        return placeholder(context, "Ad (Facebook native " + ad.number + ", " + ad.placementId + ")", type.height);
    }

    static TextView placeholder(Context context, String text, int heightDp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#1A237E"));
        view.setBackgroundColor(Color.parseColor("#C5CAE9"));
        int height = Math.round(heightDp * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}

// Stand-in for the Facebook Audience Network SDK (not served here): renders a native banner ad as a
// plain placeholder view that says it is an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_100(100), HEIGHT_120(120);

        final int height;

        Type(int height) {
            this.height = height;
        }
    }

    public static View render(Context context, NativeBannerAd ad, Type type) {
        // Placeholder text only, with no ad assets.
        return NativeAdView.placeholder(context, "Ad (Facebook native banner, " + ad.placementId + ")", type.height);
    }
}

// Stand-in for the Facebook Audience Network SDK (not served here): a sideways row of the manager's
// native ads, each a placeholder view that says it is an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class NativeAdScrollView extends HorizontalScrollView {
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        for (NativeAd ad : manager.ads) {
            View view = NativeAdView.render(context, ad, type);
            view.getLayoutParams().width = view.getLayoutParams().height;
            row.addView(view);
        }
        addView(row);
    }
}

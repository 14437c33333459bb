// Stand-in for the MoPub SDK (not served here): a native ad loaded locally; it fills a row built by its
// renderer with texts saying it is an ad (the row's images keep their placeholders).
package com.mopub.nativeads;

import android.view.View;
import android.widget.TextView;

public class NativeAd {
    private final String adUnitId;
    private final int number;
    private final ViewBinder viewBinder;

    NativeAd(String adUnitId, int number, ViewBinder viewBinder) {
        this.adUnitId = adUnitId;
        this.number = number;
        this.viewBinder = viewBinder;
    }

    public void renderAdView(View view) {
        ((TextView) view.findViewById(viewBinder.titleId)).setText("Ad (MoPub native " + number + ")");
        ((TextView) view.findViewById(viewBinder.textId)).setText("Sponsored, ad unit " + adUnitId);
    }
}

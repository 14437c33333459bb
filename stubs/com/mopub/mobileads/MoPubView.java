// Stand-in for the MoPub SDK (not served here): a banner that "loads" locally and shows a plain
// placeholder saying it is an ad.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {
    public enum MoPubAdSize {
        HEIGHT_280(280);

        final int height;

        MoPubAdSize(int height) {
            this.height = height;
        }
    }

    private String adUnitId;
    private MoPubAdSize adSize = MoPubAdSize.HEIGHT_280;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(MoPubAdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Loading always fills here, with no network request, unlike the SDK.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                removeAllViews();
                addView(placeholder(getContext(), "Ad (MoPub banner, " + adUnitId + ")"),
                        LayoutParams.MATCH_PARENT, Math.round(adSize.height * getResources().getDisplayMetrics().density));
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    static TextView placeholder(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#004D40"));
        view.setBackgroundColor(Color.parseColor("#B2DFDB"));
        return view;
    }
}

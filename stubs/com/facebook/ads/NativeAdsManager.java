// Stand-in for the Facebook Audience Network SDK (not served here): "loads" its native ads locally,
// without a network, and tells its listener on the main thread as the SDK does.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final String placementId;
    private final int count;
    final List<NativeAd> ads = new ArrayList<>();
    private Listener listener;
    private int next;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Loading here always yields exactly count ads and never calls onAdError, unlike the SDK,
     * whose network load can fail.
     */
    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int i = 1; i <= count; i++) {
                ads.add(new NativeAd(placementId, i));
            }
            if (listener != null) {
                listener.onAdsLoaded();
            }
        });
    }

    /** The loaded ads in turn. */
    public NativeAd nextNativeAd() {
        return ads.isEmpty() ? null : ads.get(next++ % ads.size());
    }
}

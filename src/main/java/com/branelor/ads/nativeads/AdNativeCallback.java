package com.branelor.ads.nativeads;

/** Told when a list's native ads are ready to be interleaved. */
public interface AdNativeCallback {
    void onAdsFinished();

    /**
     * Unless overridden, one loaded ad counts as all ads finished.
     */
    default void onAdLoaded() {
        onAdsFinished();
    }
}

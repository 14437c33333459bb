package com.branelor.ads;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleObserver;

/** An interstitial network: shows a full-screen ad of an ad unit on request. */
public interface AdInterstitialInterface extends LifecycleObserver {
    /**
     * Needs only a Context, so it can run before an activity is at hand.
     */
    void preloadInterstitial(String interstitialUnitId, Context context);

    void showInterstitial(String interstitialUnitId, Activity activity);
}

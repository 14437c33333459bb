package com.branelor.ads.nativeads;

import android.app.Activity;

/** The user's consent to personalised ads, asked with a consent form. */
public interface AdConsentManager {
    AdMobConsentStatus currentStatus();

    void resetConsent();

    /**
     * The result or failure comes through the listener.
     */
    void requestConsentInfo(ConsentListener listener);

    boolean isLocationInEea();

    void requestConsent(Activity activity, boolean force, ConsentListener listener);
}

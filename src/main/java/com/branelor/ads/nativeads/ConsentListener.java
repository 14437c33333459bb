package com.branelor.ads.nativeads;

/** Told the consent status, or why it could not be had. */
public interface ConsentListener {
    void onConsentStatus(AdMobConsentStatus status);

    /**
     * Only the error text is given, with no status.
     */
    void onFailedToUpdateConsentInfo(String error);
}

package com.branelor.ads.mopub;

/** MoPub's GDPR consent: whether personal data may be used for ads, and its consent dialog. */
public interface MoPubConsentSource {
    /**
     * The result comes through the callback, not a return value.
     */
    void loadConsentDialog(ConsentCallback callback);

    boolean isPersonalizedAdsAllowed();
}

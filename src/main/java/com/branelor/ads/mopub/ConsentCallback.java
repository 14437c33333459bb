package com.branelor.ads.mopub;

import com.mopub.mobileads.MoPubErrorCode;

/** Told whether MoPub's consent dialog has loaded. */
public interface ConsentCallback {
    void onConsentDialogLoaded();

    /**
     * MoPub's reason the dialog failed to load.
     */
    void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode);
}

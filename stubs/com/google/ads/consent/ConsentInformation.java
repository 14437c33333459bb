// Stand-in for Google's ads consent library (not served here): the consent status, kept for the process
// (UNKNOWN until set). The update is answered locally, on the main thread as with the library; the
// stand-in cannot locate the device, so its location counts as "in the EEA or unknown".
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final ConsentInformation instance = new ConsentInformation();
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static ConsentInformation getInstance(Context context) {
        return instance;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        // Fixed true; the library uses the server's answer.
        return true;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Never fails, and publisherIds are ignored.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(consentStatus));
    }
}

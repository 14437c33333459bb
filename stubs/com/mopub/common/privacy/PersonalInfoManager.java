// Stand-in for the MoPub SDK (not served here): GDPR consent. GDPR applies when the device's region
// is in the EEA (or the UK or Switzerland); the consent dialog (ConsentDialogActivity) is loaded
// locally and its answer kept for the process.
package com.mopub.common.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class PersonalInfoManager {
    private static final List<String> GDPR_REGIONS = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL",
            "PT", "RO", "SK", "SI", "ES", "SE", "GB", "CH");
    private final Context context;
    private Boolean consentGranted;

    public PersonalInfoManager(Context context) {
        this.context = context;
    }

    public Boolean gdprApplies() {
        // Never null here, unlike the SDK, which returns null until GDPR status is known.
        return GDPR_REGIONS.contains(context.getResources().getConfiguration().locale.getCountry());
    }

    public boolean shouldShowConsentDialog() {
        return gdprApplies() && consentGranted == null;
    }

    public void loadConsentDialog(ConsentDialogListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onConsentDialogLoaded);
    }

    public boolean showConsentDialog() {
        context.startActivity(new Intent(context, ConsentDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    void answer(boolean granted) {
        consentGranted = granted;
    }
}

package com.branelor.ads;

import com.branelor.App;

/** Whether the app shows ads ("ads" in the config). */
public class AdsManager {
    private static final AdsManager instance = new AdsManager();

    public static AdsManager getInstance() {
        return instance;
    }

    public boolean areAdsDisabled() {
        // Ads are off unless "enabled" is true; a config without "ads" has them off.
        return !App.appConfig.getAdSettings().optBoolean("enabled");
    }
}

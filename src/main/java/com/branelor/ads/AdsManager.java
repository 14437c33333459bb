package com.branelor.ads;

import com.branelor.App;

import org.json.JSONObject;

/** Whether the app shows ads ("ads" in the config). */
public class AdsManager {
    private static final AdsManager instance = new AdsManager();

    public static AdsManager getInstance() {
        return instance;
    }

    public boolean areAdsDisabled() {
        JSONObject ads = App.appConfig.json.optJSONObject("ads");
        return ads == null || !ads.optBoolean("enabled");
    }
}

/*
 * Picks the network on each call: "facebook" under "ads" gives the Facebook manager, and any other
 * value or none gives MoPub.
 */
package com.branelor.ads.nativeads;

import android.app.Activity;

import com.branelor.App;
import com.branelor.ads.mopub.ads.MoPubNativeManager;
import com.branelor.ads.nativeads.facebook.FBAdUtilNative;

/** Creates the native ads manager of the network the config names ("nativeNetwork" under "ads"). */
public class AdNativeManager {
    /**
     * placementID goes only to MoPub; the Facebook manager gets nativeAdHeight cast to whole dp,
     * so 300.0 becomes 300.
     */
    public static AdNativeManagerInterface create(String placementID, Activity activity, AdNativeCallback callback, int numberOfAdsToRotate) {
        if ("facebook".equals(App.appConfig.getAdSettings().optString("nativeNetwork"))) {
            return FBAdUtilNative.newInstance(activity, callback, numberOfAdsToRotate, (int) App.appConfig.nativeAdHeight());
        }
        return new MoPubNativeManager(activity, callback, numberOfAdsToRotate, placementID);
    }
}

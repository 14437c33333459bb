// Stand-in for the Facebook Audience Network SDK (not served here): one native ad of a NativeAdsManager.
package com.facebook.ads;

/**
 * Keeps only a placement id and number; the SDK's ad content and methods are absent.
 */
public class NativeAd implements Ad {
    final String placementId;
    final int number;

    NativeAd(String placementId, int number) {
        this.placementId = placementId;
        this.number = number;
    }
}

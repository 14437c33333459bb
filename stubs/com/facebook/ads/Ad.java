// Stand-in for the Facebook Audience Network SDK (not served here): a loaded ad. See NativeAdView.java.
package com.facebook.ads;

/**
 * Declares nothing, unlike the SDK's Ad with loadAd, destroy and getPlacementId.
 */
public interface Ad {
}

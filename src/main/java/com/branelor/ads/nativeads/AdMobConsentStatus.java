/*
 * The consent states an AdConsentManager reports, starting from unknown.
 */
package com.branelor.ads.nativeads;

public enum AdMobConsentStatus {
    UNKNOWN, PERSONALIZED, NON_PERSONALIZED
}

package com.branelor.ads.mopub.ads

import com.mopub.common.SdkConfiguration

/**
 * The builder sets only the ad unit id; every other SDK setting keeps its default.
 */
object Util {
    /** The MoPub SDK's settings for initialising it with one of the app's ad units. */
    fun getSdkConfiguration(adUnitId: String): SdkConfiguration = SdkConfiguration.Builder(adUnitId).build()
}

/*
 * Holds one AdMob native ad row for a RecyclerView. The row's root view must be a FrameLayout. If
 * a UnifiedNativeAdView is found inside it, its asset views are registered so an ad can later be
 * bound to them.
 */
package com.branelor.ads.nativeads.admob

import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.branelor.R

internal class AdMobNativeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val adContainer: FrameLayout = view as FrameLayout
    /**
     * Null when the layout has no native_ad_view, in which case init registers nothing.
     */
    val nativeAdView: UnifiedNativeAdView? = adContainer.findViewById(R.id.native_ad_view)

    init {
        this.nativeAdView?.apply {

            // Register the view used for each individual asset.
            iconView = findViewById(R.id.icon)
            headlineView = findViewById(R.id.headline)
            // This cast throws unless media_view exists and is a MediaView.
            mediaView = findViewById<View>(R.id.media_view) as MediaView
            bodyView = findViewById(R.id.body)
            callToActionView = findViewById(R.id.call_to_action)
            advertiserView = findViewById(R.id.advertiser)
        }
    }
}

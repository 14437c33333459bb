/*
 * Adds a MoPub banner at the top or bottom of a given LinearLayout, with at most one banner per
 * slot. showAds first defers to the consent check. It then reads the unit id and slot from extras,
 * inserts the view and loads it once the SDK is ready. It also registers itself on the activity
 * lifecycle so onDestroy releases both banners.
 */
package com.branelor.ads.mopub.ads

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.mopub.common.MoPub
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubView
import com.branelor.App
import com.branelor.ads.AdBannerInterface

class MoPubBannerManager : AdBannerInterface {

    private var topBanner: MoPubView? = null
    private var bottomBanner: MoPubView? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy() {
        topBanner?.destroy()
        topBanner = null
        bottomBanner?.destroy()
        bottomBanner = null
    }

    override fun onPause() {
        // Do nothing.
    }

    override fun onResume() {
        // Do nothing.
    }

    override fun showAds(activity: Activity, layout: LinearLayout, extras: Bundle) {
        // A true result means the consent dialog is loading or showing, so no banner is added on
        // this call; a later call can add it.
        if (ConsentManager.ensureConsentDialog()) {
            // The consent dialog is pending; skip the banner for now.
            return
        }

        val adUnitId = extras.getString("ad_unit_id", "")
        val position = extras.getInt("ad_position", 0)
        if (adUnitId.isNullOrBlank()) {
            return
        }

        // Each slot keeps its banner until onDestroy clears it, so repeated calls for a filled
        // slot do nothing.
        if (position == 0 && topBanner != null) {
            return
        }

        if (position == 1 && bottomBanner != null) {
            return
        }

        val bannerView = MoPubView(activity).apply {
            setAdUnitId(adUnitId)
            setAdSize(MoPubView.MoPubAdSize.HEIGHT_280)
        }

        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Slot 0 goes in front of the layout's existing children and slot 1 after them. Any other
        // value returns before the view is added, tracked or loaded.
        when (position) {
            0 -> {
                layout.addView(bannerView, 0, layoutParams)
                topBanner = bannerView
            }

            1 -> {
                layout.addView(bannerView, layoutParams)
                bottomBanner = bannerView
            }

            else -> return
        }

        if (MoPub.isSdkInitialized()) {
            bannerView.loadAd()
        } else {
            // The banner loads from the initialization callback, so it sits in the layout empty
            // until the SDK is ready.
            MoPub.initializeSdk(
                App.getAppContext(),
                Util.getSdkConfiguration(adUnitId),
                SdkInitializationListener { bannerView.loadAd() }
            )
        }

        when (activity) {
            is FragmentActivity ->
                activity.lifecycle?.apply {
                    addObserver(this@MoPubBannerManager)
                }
        }
    }
}

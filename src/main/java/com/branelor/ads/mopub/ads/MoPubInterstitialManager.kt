/*
 * Loads a full-screen MoPub interstitial on request and shows it as soon as it finishes loading.
 * showInterstitial checks the consent dialog and makes sure the SDK is initialized. It then
 * replaces any previous interstitial with a new one that reports back to this manager. Finally it
 * registers the manager on the activity lifecycle so the current ad is destroyed with the
 * activity.
 */
package com.branelor.ads.mopub.ads

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.mopub.common.MoPub
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.branelor.App
import com.branelor.ads.AdInterstitialInterface

class MoPubInterstitialManager : AdInterstitialInterface, MoPubInterstitial.InterstitialAdListener {
    private var interstitial: MoPubInterstitial? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        interstitial?.destroy()
    }

    override fun preloadInterstitial(interstitialUnitId: String, context: Context) {
        // Nothing to preload.
    }

    override fun showInterstitial(interstitialUnitId: String?, activity: Activity?) {
        if (activity == null || interstitialUnitId.isNullOrBlank()) {
            return
        }

        if (ConsentManager.ensureConsentDialog()) {
            // The consent dialog is pending; skip the interstitial for now.
            return
        }

        if (!MoPub.isSdkInitialized()) {
            // Initialization starts here, but its callback loads nothing, so this call shows no
            // ad; the next call after the SDK is ready does.
            MoPub.initializeSdk(
                App.getAppContext(),
                Util.getSdkConfiguration(interstitialUnitId),
                SdkInitializationListener { }
            )
            return
        }

        // Each call releases the previous interstitial before it replaces it.
        interstitial?.destroy()
        interstitial = MoPubInterstitial(activity, interstitialUnitId)
        interstitial?.apply {
            setInterstitialAdListener(this@MoPubInterstitialManager)
            load()
        }

        when (activity) {
            is FragmentActivity ->
                activity.lifecycle?.apply {
                    addObserver(this@MoPubInterstitialManager)
                }
        }
    }

    /**
     * Checks the stored interstitial rather than the argument, so only the most recent one is
     * shown, and only if it reports ready.
     */
    override fun onInterstitialLoaded(moPubInterstitial: MoPubInterstitial?) {
        if (interstitial?.isReady == true) {
            interstitial?.show()
        }
    }

    override fun onInterstitialShown(moPubInterstitial: MoPubInterstitial?) {}
    override fun onInterstitialFailed(moPubInterstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {}
    override fun onInterstitialDismissed(moPubInterstitial: MoPubInterstitial?) {}
    override fun onInterstitialClicked(moPubInterstitial: MoPubInterstitial?) {}
}

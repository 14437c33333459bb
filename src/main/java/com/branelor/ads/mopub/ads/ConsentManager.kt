package com.branelor.ads.mopub.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.mopub.common.ClientMetadata
import com.mopub.common.MoPub
import com.mopub.common.privacy.ConsentDialogActivity
import com.mopub.common.privacy.ConsentDialogListener
import com.mopub.common.privacy.PersonalInfoManager
import com.mopub.mobileads.MoPubErrorCode
import com.branelor.App
import com.branelor.ads.mopub.ConsentCallback
import com.branelor.ads.mopub.MoPubConsentSource

/**
 * GDPR consent dialog manager.
 *
 * Used by the MoPub banner, interstitial and native managers
 * before they request ads.
 */
object ConsentManager : MoPubConsentSource {

    /**
     * Set as a side effect of isPersonalizedAdsAllowed, so it stays null until that method runs.
     */
    private var personalInfoManager: PersonalInfoManager? = null
    private var consentDialogLoading: Boolean = false

    /** Clears the pending flag when the shown dialog closes, whether or not the user decided. */
    private val dialogCloseWatcher = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(activity: Activity) {
            if (activity is ConsentDialogActivity && activity.isFinishing) {
                activity.application.unregisterActivityLifecycleCallbacks(this)
                consentDialogLoading = false
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    override fun loadConsentDialog(callback: ConsentCallback?) {
        personalInfoManager?.apply {
            // The dialog is pending from here until the load fails or the shown dialog closes.
            consentDialogLoading = true
            loadConsentDialog(object : ConsentDialogListener {
                private var shown = false

                override fun onConsentDialogLoaded() {
                    // Guards against showing the dialog twice if the loaded callback fires more
                    // than once.
                    if (!shown) {
                        shown = true
                        (App.getAppContext() as Application).registerActivityLifecycleCallbacks(dialogCloseWatcher)
                        personalInfoManager?.showConsentDialog()
                    }
                    callback?.onConsentDialogLoaded()
                }

                override fun onConsentDialogLoadFailed(moPubErrorCode: MoPubErrorCode) {
                    consentDialogLoading = false
                    callback?.onConsentDialogLoadFailed(moPubErrorCode)
                }
            })
        }
    }

    /**
     * Returns true only when consent management is on, the SDK is initialized, GDPR applies and Do
     * Not Track is off. An unknown GDPR status counts as false.
     */
    override fun isPersonalizedAdsAllowed(): Boolean {
        val config = App.appConfig
        if (!config.isConsentManagementEnabled) {
            return false
        }

        personalInfoManager = MoPub.getPersonalInformationManager()
        val personalInfoManagerLocally = personalInfoManager
        if (personalInfoManagerLocally == null ||
            !MoPub.isSdkInitialized()
        ) {
            return false
        }

        val gdprApplies = personalInfoManagerLocally.gdprApplies() ?: return false
        if (gdprApplies == true) {
            val info = ClientMetadata.getInstance(App.getAppContext())
            val moPubIdentifier = info.moPubIdentifier
            val advertisingInfo = moPubIdentifier.advertisingInfo
            return !advertisingInfo.isDoNotTrack
        }

        return false
    }

    /**
     * Performs check whether consent dialog should be shown.
     *
     * This function checks consent dialog conditions and loads it if necessary.
     *
     * @return true if conditions are met and dialog is loading
     */
    fun ensureConsentDialog(): Boolean {
        // Do not display the consent dialog, if consent dialog management is switched off
        // or non GDPR region
        if (!isPersonalizedAdsAllowed() ||
            // Do not display the consent dialog, if the user already made decision.
            personalInfoManager?.shouldShowConsentDialog() != true
        ) {
            // When this returns false, callers go ahead and request ads without showing any
            // dialog.
            return false
        }

        // The consent dialog is already pending.
        if (consentDialogLoading) {
            // While the dialog loads or is shown, repeated calls return true without starting
            // another load, so callers keep skipping ads.
            return true
        }

        // Prepare the consent dialog.
        loadConsentDialog(null)
        return true
    }
}

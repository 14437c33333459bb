/*
 * Reports an AdMobConsentStatus to callers and shows the Google consent form when it is needed.
 * All state lives on this one object, so every caller shares one listener queue and one cached
 * status. requestConsent queues listeners and lets only one update run at a time. The SDK's answer
 * goes through ConsentUpdateCallback into ConsentRequestCallback, which either reports the status
 * or loads a form. ConsentFormListener then shows that form and stores the user's choice.
 * notifyListeners and notifyFailure deliver the result and clear requestInProgress for the next
 * request.
 */
package com.branelor.ads.nativeads.admob

import android.app.Activity
import android.util.Log

import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.branelor.App
import com.branelor.R
import com.branelor.ads.nativeads.AdConsentManager
import com.branelor.ads.nativeads.AdMobConsentStatus
import com.branelor.ads.nativeads.ConsentListener
import com.branelor.util.NetworkUtils

import java.net.MalformedURLException
import java.net.URL

/**
 * A single process-wide instance, so the queue, the cached status and the in-flight flag are
 * shared by every caller.
 */
internal object AdMobConsentManager : AdConsentManager {
    private val consentInformation: ConsentInformation
    /**
     * Starts from the status the SDK already holds at init, so an earlier choice lets
     * requestConsent answer at once. It is updated when the form closes, or when an update is
     * reported without a form.
     */
    var consentStatus: AdMobConsentStatus
    /**
     * Listeners waiting on the request in flight. They leave the queue on failure, or once a
     * non-UNKNOWN status has been delivered.
     */
    private val listeners = ArrayList<ConsentListener>()
    /**
     * Set by ConsentRequestCallback just before load(), and read in onConsentFormLoaded, so a form
     * must never load before this assignment.
     */
    private lateinit var consentForm: ConsentForm
    /**
     * While true, later requestConsent calls are only queued and wait for the running request's
     * result.
     */
    private var requestInProgress: Boolean = false

    init {
        consentInformation = ConsentInformation.getInstance(App.getAppContext().applicationContext)
        consentStatus = mapConsentStatus(consentInformation.consentStatus)
    }

    private fun mapConsentStatus(status: ConsentStatus?): AdMobConsentStatus =
        when (status) {
            // A missing status from an SDK callback is treated the same as UNKNOWN.
            null -> AdMobConsentStatus.UNKNOWN
            ConsentStatus.UNKNOWN -> AdMobConsentStatus.UNKNOWN
            ConsentStatus.PERSONALIZED -> AdMobConsentStatus.PERSONALIZED
            ConsentStatus.NON_PERSONALIZED -> AdMobConsentStatus.NON_PERSONALIZED
        }

    private fun createConsentForm(activity: Activity): ConsentForm {
        var privacyUrl: URL? = null
        try {
            privacyUrl = URL(App.appConfig.privacyUrl())
        } catch (e: MalformedURLException) {
            Log.e("ConsentManager", "privacyUrl: ", e)
        }

        return ConsentForm.Builder(activity, privacyUrl)
                .withListener(ConsentFormListener())
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build()
    }

    private fun notifyListeners(status: AdMobConsentStatus?) {
        // mapConsentStatus never returns null, so on the paths shown this early return does not
        // skip the flag reset below.
        if (status == null) {
            return
        }

        for (listener in listeners) {
            listener.onConsentStatus(status)
        }

        // Reads the cached field, which both callers set before this call. An UNKNOWN result keeps
        // listeners queued, so they hear the next request too.
        if (consentStatus != AdMobConsentStatus.UNKNOWN) {
            listeners.clear()
        }

        requestInProgress = false
    }

    override fun currentStatus(): AdMobConsentStatus? = consentStatus

    override fun resetConsent() {
        consentInformation.reset()
    }

    /**
     * Bypasses the queue and the in-flight flag; the listener gets the mapped status or the
     * failure directly.
     */
    override fun requestConsentInfo(listener: ConsentListener) {
        val publisherIds = arrayOf(App.appConfig.consentPublisherId())
        consentInformation.requestConsentInfoUpdate(publisherIds, ConsentUpdateCallback(listener))
    }

    /**
     * Also true when the SDK cannot tell where the request comes from.
     */
    override fun isLocationInEea(): Boolean = consentInformation.isRequestLocationInEeaOrUnknown

    override fun requestConsent(activity: Activity, force: Boolean, listener: ConsentListener) {
        // A known status is answered at once without queuing. force always goes through the
        // update, and through the form for users in the EEA or at an unknown place.
        if (consentStatus != AdMobConsentStatus.UNKNOWN && !force) {
            listener.onConsentStatus(consentStatus)
            return
        }

        listeners.add(listener)

        // A second caller during a request only waits in the queue for the first request's result.
        if (requestInProgress) {
            return
        }

        requestInProgress = true

        val consentInfo = ConsentInformation.getInstance(activity.applicationContext)

        // Offline fails fast: only this listener hears it, and it leaves the queue; earlier queued
        // listeners stay registered.
        if (!NetworkUtils.isNetworkAvailable(activity.applicationContext)) {
            val error = activity.getString(R.string.common_network_error)
            listeners.remove(listener)
            listener.onFailedToUpdateConsentInfo(error)
            requestInProgress = false
            return
        }

        // The update result goes to ConsentRequestCallback, not straight to the queued listeners.
        requestConsentInfo(ConsentRequestCallback(consentInfo, force, activity))
    }

    /** Reports a failed update or form to the queued listeners, which then leave the queue. */
    private fun notifyFailure(error: String) {
        for (listener in listeners) {
            listener.onFailedToUpdateConsentInfo(error)
        }
        listeners.clear()
        requestInProgress = false
    }

    /** Shows the consent form once it has loaded; the user's choice is stored and reported. */
    class ConsentFormListener : com.google.ads.consent.ConsentFormListener() {
        override fun onConsentFormLoaded() {
            // consentForm was assigned in ConsentRequestCallback before load(), so it is
            // initialised here.
            consentForm.show()
        }

        override fun onConsentFormError(reason: String?) {
            notifyFailure(reason.orEmpty())
        }

        override fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {
            // Writes the choice back into the SDK, so its stored status matches the user's choice.
            consentInformation.consentStatus = consentStatus
            AdMobConsentManager.consentStatus = mapConsentStatus(consentStatus)
            notifyListeners(AdMobConsentManager.consentStatus)
        }
    }

    /** Hands the updated consent status, or the failure, to a listener. */
    class ConsentUpdateCallback(private val listener: ConsentListener) : ConsentInfoUpdateListener {
        override fun onConsentInfoUpdated(consentStatus: ConsentStatus?) {
            // Used by requestConsentInfo; maps the status without touching the shared queue or
            // cached status.
            listener.onConsentStatus(mapConsentStatus(consentStatus))
        }

        override fun onFailedToUpdateConsentInfo(reason: String?) {
            listener.onFailedToUpdateConsentInfo(reason.orEmpty())
        }
    }

    /**
     * Shows the consent form when the status is unknown, or always when forced, to users in the EEA
     * or at an unknown place; otherwise the status is kept and reported.
     */
    class ConsentRequestCallback(
            private val consentInfo: ConsentInformation,
            private val force: Boolean,
            private val activity: Activity) : ConsentListener {
        override fun onConsentStatus(status: AdMobConsentStatus) {
            // For example, PERSONALIZED without force goes to the else branch and is reported.
            // UNKNOWN outside the EEA is also stored and reported, but the listeners stay queued.
            if ((status == AdMobConsentStatus.UNKNOWN || force) && consentInfo.isRequestLocationInEeaOrUnknown) {
                // Assigns the shared form before load() so that onConsentFormLoaded can show it.
                consentForm = createConsentForm(activity)
                consentForm.load()
            } else {
                consentStatus = status
                notifyListeners(status)
            }
        }

        override fun onFailedToUpdateConsentInfo(error: String) {
            notifyFailure(error)
        }
    }
}

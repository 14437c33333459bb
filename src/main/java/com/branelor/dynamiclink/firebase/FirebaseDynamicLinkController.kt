/*
 * Reads a Firebase dynamic link wrapped inside the launching activity's intent, resolves it in the
 * background and turns it into an HTML page name for a DynamicLinkCallback. handleDynamicLink
 * takes the wrapped source intent from the extras and asks FirebaseDynamicLinks to resolve it. On
 * success, openPageFromLink works out the page name, and a failure is logged through
 * LogFailureListener. Both listeners are registered with the activity, so they are removed when it
 * stops.
 */
package com.branelor.dynamiclink.firebase

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.branelor.App
import com.branelor.dynamiclink.DynamicLinkCallback
import com.branelor.dynamiclink.DynamicLinkController
import com.branelor.util.FileNameUtils

class FirebaseDynamicLinkController : DynamicLinkController {

    private val scionDataKey = "scionData"
    private val nextPageParam = "app_next_page"

    override fun handleDynamicLink(activity: Activity, callback: DynamicLinkCallback) {
        val intent: Intent = activity.intent
        val extras = intent.extras
        // With no wrapped source intent there is nothing to resolve, so the method returns and the
        // callback is never called.
        if (extras == null || !extras.containsKey("dynamic_link_src_key")) {
            return
        }
        val origIntent = extras.getParcelable<Intent>("dynamic_link_src_key") ?: return
        val dynamicLinks = FirebaseDynamicLinks.getInstance()
        dynamicLinks.getDynamicLink(origIntent).addOnSuccessListener(activity, object : OnSuccessListener<PendingDynamicLinkData?> {
            override fun onSuccess(pendingDynamicLinkData: PendingDynamicLinkData?) {
                // A null result means no link was found, and nothing is opened.
                if (pendingDynamicLinkData != null) {
                    openPageFromLink(pendingDynamicLinkData, callback)
                }
            }
        })
            .addOnFailureListener(activity, LogFailureListener("FirebaseDynamicLink"))
    }

    private fun openPageFromLink(linkData: PendingDynamicLinkData, callback: DynamicLinkCallback) {
        var nextPage: String?

        var bundle: Bundle? = linkData.extensions
        // When App.isDynamicLinkBlocked is set, a link that has already been resolved is dropped.
        if (App.isDynamicLinkBlocked) return

        // The page id comes from the scion data when present, otherwise from the link's query.
        if (bundle == null || !bundle.containsKey(scionDataKey)) {
            val uri: Uri = linkData.link ?: return
            nextPage = uri.getQueryParameter(nextPageParam)
        } else {
            // If either nested bundle is missing, the link is abandoned; only this branch passes
            // the id through FileNameUtils.sanitizeFileName.
            bundle = bundle.getBundle(scionDataKey) ?: return
            bundle = bundle.getBundle("dynamic_link_app_open") ?: return
            nextPage = bundle.getString("dynamic_link_link_id")
            nextPage = FileNameUtils.sanitizeFileName(nextPage)
        }

        if (nextPage == null || nextPage.isBlank()) return
        // Example: an id of "about" becomes "about.html", while "about.html" is kept unchanged.
        if (!nextPage.endsWith(".html")) {
            nextPage += ".html"
        }

        // openPage is called only when openPageIfExists returns false.
        if (callback.openPageIfExists(nextPage)) {
            return
        }

        callback.openPage(nextPage)
    }

}

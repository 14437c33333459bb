/*
 * Opens the page named by a dynamic link carried in the launching activity's intent. The link
 * arrives as an Intent parcelled under dynamic_link_src_key. The file name of its data URI, plus
 * .html, is opened as an existing page if possible, and otherwise through openPage.
 */
package com.branelor.dynamiclink

import android.app.Activity
import android.content.Intent
import com.branelor.App
import com.branelor.util.UriUtil

class FirebaseDynamicLinkController : DynamicLinkController {

    override fun handleDynamicLink(activity: Activity, callback: DynamicLinkCallback) {
        val intent = activity.intent
        val extras = intent.extras
        if (App.isDynamicLinkBlocked ||
            extras == null ||
            !extras.containsKey("dynamic_link_src_key")) {
            return
        }

        val linkedIntent = extras.getParcelable<Intent>("dynamic_link_src_key")
        val data = linkedIntent?.data ?: return

        val pageName = UriUtil.extractFileNameFrom(data.toString())
        if (pageName.isEmpty()) {
            // Can't determine page name.
            return
        }

        val fullPageName = "$pageName.html"
        if (!callback.openPageIfExists(fullPageName)) {
            callback.openPage(fullPageName)
        }
    }
}

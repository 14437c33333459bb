/*
 * Top-level helpers for dynamic links: choosing a controller, resolving a page name to an index,
 * sharing a link, and testing whether links apply to a page or to the app config. The controller
 * factory and both test helpers check App.isDynamicLinkEnabled. The factory falls back to a
 * controller that does nothing.
 */
package com.branelor.dynamiclink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.branelor.App
import com.branelor.R
import com.branelor.SCPage

fun getDynamicLinkController(context: Context): DynamicLinkController {
    if (!App.isDynamicLinkEnabled || App.isDynamicLinkBlocked) {
        return createNoOpController()
    }
    // When Play services report anything other than SUCCESS, the intent-based
    // FirebaseDynamicLinkController is used. Otherwise the controller comes from calling
    // getInstance reflectively on the named class, with the no-op controller if that yields null.
    return if (!isPlayServicesAvailable(context)) {
        FirebaseDynamicLinkController()
    } else {
        val controllerClass = "com.branelor.dynamiclink.firebase.FirebaseDynamicLinkKt"
        val method = App.findMethod(
            controllerClass,
            "getInstance"
        )
        App.invokeMethod(method, null) as DynamicLinkController?
            ?: createNoOpController()
    }
}

private fun isPlayServicesAvailable(
    context: Context
): Boolean {
    val googleApi = GoogleApiAvailability.getInstance()
    return googleApi.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
}

private fun createNoOpController() = object : DynamicLinkController {
    override fun handleDynamicLink(activity: Activity, callback: DynamicLinkCallback) {}
}

/**
 * An exact match on a configured item name wins. Otherwise a name like tab3.html yields 3: the
 * text after tab is cut at .html and parsed, and the number is returned if it is not -1 and is at
 * most the item count. Anything else gives -1.
 */
fun findPageIndex(name: String?): Int {
    if (name.isNullOrBlank()) return -1
    val config = App.appConfig
    val items = config.items
    items.forEachIndexed { index, item ->
        if (item.name != null && item.name == name) {
            return index
        }
    }
    if (name.startsWith("tab") && name.endsWith(".html")) {
        val numberStr = name.substring(3)
        val ext = numberStr.indexOf(".html")
        numberStr.substring(0, ext).also { numberStr ->
            val number = try {
                numberStr.toInt()
            } catch (e: NumberFormatException) {
                Log.d("UtilKt", "Parse page number", e)
                -1 // if tabNum cannot be parsed properly
            }
            if (number != -1 && number <= items.size) {
                return number
            }
        }
    }
    // ... page wasn't found among tabs and pages.
    return -1
}

fun shareLink(activity: Activity?, link: String?) {
    if (activity == null || link.isNullOrBlank()) return
    val resources = activity.resources
    val shareIntent = Intent().apply {
        action = Intent.ACTION_SEND
        val shareWithText = resources.getString(
            R.string.dynamic_link_check_out
        )
        // The shared text is the localized prefix, a colon and the link.
        putExtra(Intent.EXTRA_TEXT, "$shareWithText: $link")
        type = "text/plain"
    }
    val title = activity.getString(R.string.dynamic_link_chooser_text)
    activity.startActivity(Intent.createChooser(shareIntent, title))
}

fun isDynamicLinkPage(page: SCPage?) =
    App.isDynamicLinkEnabled &&
            page != null &&
            page.isReloadable &&
            !page.contentUrl.isNullOrBlank()

fun isDynamicLinkConfigured(): Boolean {
    val config = App.appConfig
    return App.isDynamicLinkEnabled &&
            config.isDynamicLinkSupported &&
            !config.dynamicLinkDomain.isNullOrBlank()
}

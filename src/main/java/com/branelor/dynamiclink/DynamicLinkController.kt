package com.branelor.dynamiclink

import android.app.Activity

/**
 * Hands the activity's dynamic link to the callback to open pages.
 */
interface DynamicLinkController {
    fun handleDynamicLink(activity: Activity, callback: DynamicLinkCallback)
}

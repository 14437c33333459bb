/*
 * Logs a failed dynamic-link lookup as a warning under the given tag, together with the exception.
 */
package com.branelor.dynamiclink.firebase

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

internal class LogFailureListener(private val tag: String) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w(tag, "getDynamicLink:onFailure", e)
    }
}

/*
 * Shows progress as a WebView page loaded from ProgressCalculator.progressPagePath(). onCreateView
 * inflates the layout into viewDialog, starts loading the page and sets viewReady without waiting
 * for the page to finish. dismiss runs the base dismissal and then the empty onDismissed hook.
 */
package com.branelor.widget.progress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.branelor.R
import com.branelor.widget.progress.config.ProgressCalculator

class CustomProgressDialogFragment : ProgressDialogFragment(), ProgressUpdater {
    val layoutId: Int = R.layout.custom_progress_fragment

    override fun setMaxFiles(count: Int) {
    }

    override fun setTitle(title: String) {
    }

    override fun setProgress(value: Int) {
    }

    override fun dismiss() {
        super.dismiss()
        onDismissed()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        viewDialog = inflater.inflate(layoutId, container, false)


        val pathUrl = ProgressCalculator.progressPagePath()

        viewDialog.findViewById<WebView>(R.id.customProgressWebView).loadUrl(pathUrl)

        viewReady = true
        return viewDialog
    }

    fun onDismissed() {}
}

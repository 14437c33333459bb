/*
 * Shows progress as a page from ProgressCalculator.progressPagePath() in a WebView and updates it
 * by running JavaScript. The title, file count and loaded count each go into the first element of
 * their CSS class. Scripts are sent through WebViewUtils.evaluateScript, so a setter only has an
 * effect once the page contains those elements.
 */
package com.branelor.widget.progress

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.branelor.R
import com.branelor.util.WebViewUtils
import com.branelor.widget.progress.config.ProgressCalculator
import org.json.JSONObject

class MulticolorProgressDialogFragment : ProgressDialogFragment(), ProgressUpdater {
    val layoutId: Int = R.layout.multicolor_progress_fragment

    override fun setMaxFiles(count: Int) {
        maxValue = count
        // Example: a count of 8 sets files_number to 8 and files_separator to "/".
        val script =
            "document.getElementsByClassName('files_number')[0].innerHTML = $count" + ";document.getElementsByClassName('files_separator')[0].innerHTML = '/';"
        WebViewUtils.evaluateScript(viewDialog.findViewById(R.id.webView), script)
    }

    override fun setTitle(title: String) {
        // JSONObject.quote turns the title into a quoted, escaped JavaScript string literal, so
        // quotes inside the title stay part of the text.
        val script =
            "document.getElementsByClassName('text_title')[0].innerHTML = ${JSONObject.quote(title)}" + ";"
        WebViewUtils.evaluateScript(viewDialog.findViewById(R.id.webView), script)
    }

    override fun setProgress(value: Int) {
        val script =
            "document.getElementsByClassName('files_loaded')[0].innerHTML = $value" + ";"
        WebViewUtils.evaluateScript(viewDialog.findViewById(R.id.webView), script)
    }

    override fun dismiss() {
        super.dismiss()
        onDismissed()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        viewDialog = inflater.inflate(layoutId, container, false)

        val path = ProgressCalculator.progressPagePath()

        viewDialog.findViewById<WebView>(R.id.webView).loadUrl(path)
        viewDialog.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        viewDialog.findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // When the page finishes loading, the title from the fragment arguments is written
            // into it; a missing title becomes the text "null" through toString().
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val script =
                    "document.getElementsByClassName('text_title')[0].innerHTML = ${JSONObject.quote(arguments?.getString("title").toString())}" + ";"
                WebViewUtils.evaluateScript(view, script)
            }
        }

        viewReady = true
        return viewDialog
    }

    fun onDismissed() {}
}

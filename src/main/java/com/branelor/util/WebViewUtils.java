package com.branelor.util;

import android.webkit.WebView;

public class WebViewUtils {
    /** Runs the script in the page the WebView shows; nothing when there is no WebView. */
    public static void evaluateScript(WebView webView, String script) {
        if (webView != null) {
            // The script's result is not passed back, since no callback is given.
            webView.evaluateJavascript(script, null);
        }
    }
}

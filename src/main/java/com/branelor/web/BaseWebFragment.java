/*
 * Inflates a layout that holds a web view and a progress view, and keeps both in fields for
 * subclasses, with JavaScript turned on.
 */
package com.branelor.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.branelor.R;
import com.branelor.SCFragment;

/**
 * A page showing a web view, with a progress view over it while loading.
 */
public class BaseWebFragment extends SCFragment {
    protected WebView webView;
    protected View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_web, container, false);
        webView = (WebView) view.findViewById(R.id.base_web_view);
        // JavaScript is enabled before the view is returned, so any page a subclass loads can run
        // scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        progressView = view.findViewById(R.id.base_web_progress);
        return view;
    }
}

/*
 * Shows the signing page for a transaction from the fragment arguments in a web view, getting the
 * URL through SigningUrlTask with itself as callback. On each activation a signed-out user is sent
 * to sign in; otherwise a fetch starts when the transaction has no stored URL, or the stored URL
 * is reloaded if the web view is empty. A received URL is loaded, with the progress view hidden
 * when the page finishes, and saved on the transaction. A null or empty URL, or any error, closes
 * the fragment; errors with text show a dialog first.
 */
package com.branelor.esignature.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branelor.App;
import com.branelor.appauth.AppAuthManager;
import com.branelor.modules.esignature.utility.Transaction;
import com.branelor.util.DialogUtils;
import com.branelor.util.StringUtils;
import com.branelor.web.BaseWebFragment;

import java.util.ArrayList;

public class SigningWebFragment extends BaseWebFragment implements SigningCallback {

    private Transaction transaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            transaction = args.getParcelable("transaction");
        }
        // Without a transaction there is nothing to sign; finishFragment is called, though the
        // rest of onCreate still runs.
        if (transaction== null) {
            App.finishFragment(this);
        }

        // Lets the signing page rotate with the sensor unless the app has locked orientation.
        if (!App.orientationLocked && getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    @Override
    public void onTransactionsLoaded(ArrayList<Transaction> transactions) {
        // do nothing here
    }

    @Override
    public void onUrlReceived(String url) {
        if (url == null) {
            progressView.setVisibility(View.GONE);
            App.closeFragment(this);
        } else {
            if (StringUtils.isEmpty(url)) {
                progressView.setVisibility(View.GONE);
                App.closeFragment(this);
            } else {

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        progressView.setVisibility(View.GONE);
                    }
                });

                webView.loadUrl(url);

                // Saving the URL on the transaction lets later activations reuse it instead of
                // requesting a new one.
                transaction.setSigningUrl(url);
            }
        }
    }

    @Override
    public void onError(String errorMessage) {
        // A result may arrive after the fragment has detached or the activity has begun finishing;
        // the dialog and the close are both skipped then.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }

        if (errorMessage != null) {
            DialogUtils.showMessage(getActivity(), errorMessage, true);
        }
        App.closeFragment(this);
    }

    @Override
    public void onActiveChanged(boolean active) {
        super.onActiveChanged(active);
        if (active) {
            if (AppAuthManager.isSignedIn()) {
                // A request is started only while no URL is stored, so activation does not repeat
                // fetches once one has succeeded; a stored URL is loaded into an empty web view.
                if (StringUtils.isEmpty(transaction.getSigningUrl())) {
                    new SigningUrlTask(this, transaction, AppAuthManager.getUserId()).execute();
                    progressView.setVisibility(View.VISIBLE);
                } else if (webView.getUrl() == null) {
                    onUrlReceived(transaction.getSigningUrl());
                }
            } else {
                AppAuthManager.showSignIn(getActivity());
            }
        }
    }
}

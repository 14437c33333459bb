package com.branelor.modules.bonds;

import androidx.fragment.app.Fragment;

import com.branelor.api.ApiTask;
import com.branelor.util.DialogUtils;

/**
 * The bonds screens' ApiTask: a failed request's message is the result, which they report with
 * postError or showToast.
 */
public abstract class ApiRequestTask<Params, Progress, Result> extends ApiTask<Params, Progress, Result> {

    public ApiRequestTask(Fragment fragment) {
        super(fragment);
    }

    protected void showToast(String text) {
        // Does nothing once the fragment is gone or detached.
        if (getActivity() != null) {
            DialogUtils.showMessage(getActivity(), text, false);
        }
    }

    public void postError(String message) {
        showToast(message);
    }
}

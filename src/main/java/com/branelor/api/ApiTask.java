package com.branelor.api;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.branelor.App;
import com.branelor.R;
import com.branelor.util.NetworkUtils;

import org.json.JSONException;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Runs one app server request in the background for a fragment. A failed request becomes the
 * user-facing error text, which onPostExecute gets as the result.
 */
public abstract class ApiTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final WeakReference<Fragment> fragmentRef;

    /**
     * The task holds the fragment weakly, so a running request doesn't keep a closed fragment in
     * memory.
     */
    public ApiTask(Fragment fragment) {
        fragmentRef = new WeakReference<Fragment>(fragment);
    }

    /**
     * Runs on the background thread; each exception it declares becomes an error text as the
     * result.
     */
    protected abstract Result performRequest(Params... params)
            throws HttpResponseException, SCApiException, IOException, JSONException;

    /** The fragment's activity; null once the fragment is gone or detached. */
    protected FragmentActivity getActivity() {
        Fragment fragment = fragmentRef.get();
        return fragment == null ? null : fragment.getActivity();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Result doInBackground(Params... params) {
        try {
            return performRequest(params);
        } catch (IOException e) {
            // No connection at all is told apart from a request failing on a working one.
            if (!NetworkUtils.isNetworkAvailable(App.getAppContext())) {
                // The error text is returned in place of a Result, so a caller must tell it apart
                // from a real result.
                return (Result) App.getAppResources().getString(R.string.common_no_network);
            }
            return (Result) App.getAppResources().getString(R.string.common_network_error);
        } catch (HttpResponseException | SCApiException | JSONException e) {
            // Server-side and parse failures all get the same generic text.
            return (Result) App.getAppResources().getString(R.string.common_internal_server_error);
        }
    }
}

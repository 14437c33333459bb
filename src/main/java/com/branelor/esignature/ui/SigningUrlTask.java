/*
 * Fetches a signing URL for one transaction and user off the main thread and reports it to a
 * SigningCallback. doInBackground asks the API client for the URL using the transaction's package
 * and role ids, keeps it in signingUrl, and returns "OK" or a localized error message.
 * onPostExecute then sends "OK" to onUrlReceived and anything else, null included, to onError. The
 * callback is held weakly, so the task does not keep it reachable, and it is skipped once it has
 * been collected.
 */
package com.branelor.esignature.ui;

import android.os.AsyncTask;
import com.branelor.App;
import com.branelor.R;
import com.branelor.api.ApiClient;
import com.branelor.api.HttpResponseException;
import com.branelor.api.SCApiException;
import com.branelor.modules.esignature.utility.Transaction;
import com.branelor.util.NetworkUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SigningUrlTask extends AsyncTask<String, Integer, String> {

    private WeakReference<SigningCallback> callbackRef;
    private Transaction transaction;
    private String userId;

    private String signingUrl;

    public SigningUrlTask(SigningCallback callback, Transaction transaction, String userId) {
        callbackRef = new WeakReference<SigningCallback>(callback);
        this.transaction = transaction;
        this.userId = userId;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            ApiClient client = ApiClient.getInstance();
            JSONObject jo = client.requestSigningUrl(transaction.getPackageId(), transaction.getRoleId(), userId);
            signingUrl = jo.getString("url");
            String roleId = jo.getString("roleId");
            String packageId = jo.getString("packageId");
            // An empty URL yields null, which onPostExecute passes to onError as a null message.
            return ((signingUrl != null) && (!signingUrl.isEmpty()))? "OK" : null;
        } catch (IOException e) {
            // IO failures are split by connectivity, so offline users see a no-network message and
            // others a generic network error.
            if (!NetworkUtils.isNetworkAvailable(App.getAppContext())) {
                return App.getAppResources().getString(R.string.common_no_network);
            } else {
                return App.getAppResources().getString(R.string.common_network_error);
            }
        } catch (JSONException e) {
            return App.getAppResources().getString(R.string.common_internal_server_error);
        } catch (HttpResponseException e) {
            return App.getAppResources().getString(R.string.common_internal_server_error);
        } catch (SCApiException e) {
            return App.getAppResources().getString(R.string.common_internal_server_error);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        SigningCallback callback = callbackRef.get();
        if (callback != null) {
            if (result != null && result.equals("OK")) {
                callback.onUrlReceived(signingUrl);
            } else {
                callback.onError(result);
            }
        }
    }
}

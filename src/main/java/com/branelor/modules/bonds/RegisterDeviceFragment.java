/*
 * Registers the device with one of two back ends using a code the user types, then starts the
 * heartbeat alarm and notifies the host through RegisterCallback. The code is trimmed and checked
 * for emptiness before RegisterTask sends it off the main thread, and the form is hidden behind a
 * progress view while the request runs. In OSA mode, two known error reasons from the back end
 * become localized messages, and other errors are rethrown to the ApiRequestTask base.
 */
package com.branelor.modules.bonds;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.branelor.R;
import com.branelor.SCFragment;
import com.branelor.api.HttpResponseException;
import com.branelor.modules.bonds.background.BBAlarmReceiver;
import com.branelor.util.KeyboardUtils;
import com.branelor.util.StringUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceFragment extends SCFragment {

    private EditText codeInput;
    private Button registerButton;

    private View contentView;
    private View progressView;

    private RegisterCallback callback;

    /**
     * Disables the button as well as hiding the form, so another task cannot start while one is
     * running.
     */
    private void setBusy(boolean busy) {
        registerButton.setEnabled(!busy);

        progressView.setVisibility(busy ? View.VISIBLE : View.GONE);
        contentView.setVisibility(busy ? View.GONE : View.VISIBLE);
    }

    private void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Surrounding spaces are trimmed, so a code made only of spaces counts as empty and shows an
     * error without sending any request.
     */
    private void submitCode() {
        String code = codeInput.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            showToast(getString(R.string.bonds_error_registration_code));
        } else {
            new RegisterTask(this).execute(code);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bonds_register_device, container, false);

        contentView = view.findViewById(R.id.content);
        progressView = view.findViewById(R.id.progress);

        codeInput = (EditText) view.findViewById(R.id.registration_code);
        registerButton = (Button) view.findViewById(R.id.register);

        // Any editor action submits, not only Done, because actionId is not checked; returning
        // true consumes the action.
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitCode();
                return true;
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode();
            }
        });

        return view;
    }

    /**
     * Must be set before a registration can succeed, because onPostExecute calls it without a null
     * check.
     */
    public void setCallback(RegisterCallback callback) {
        this.callback = callback;
    }

    interface RegisterCallback {
        void onRegistered();
    }

    private class RegisterTask extends ApiRequestTask<String, Void, String> {

        public RegisterTask(Fragment fragment) {
            super(fragment);
        }

        /**
         * Returns null when detached, "ok" on success, or a localized error text for one of the
         * two recognized reasons.
         */
        @Override
        protected String performRequest(String... params) throws HttpResponseException, OsaApiException, IOException, JSONException {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return null;
            }

            if (BondsManager.isOsaMode(activity)) {
                try {
                    OsaApi.getInstance(activity).register(params[0]);
                } catch (OsaApiException e) {
                    // Only the first entry of the errors array is inspected; an empty array or any
                    // other reason rethrows the original exception. If the details have no errors
                    // array, getJSONArray throws a JSONException instead.
                    JSONArray errorsArray = e.getDetails().getJSONArray("errors");

                    if (errorsArray.length() > 0) {
                        JSONObject firstError = errorsArray.getJSONObject(0);

                        String reason = firstError.getString("reason");

                        if (reason.equals("invalidRegistrationCode")) {
                            return RegisterDeviceFragment.this.getString(R.string.bonds_osa_api_invalid_registration_code);
                        } else if (reason.equals("invalidExternalDeviceId")) {
                            return RegisterDeviceFragment.this.getString(R.string.bonds_osa_api_invalid_external_device_id);
                        }
                    }

                    throw e;
                }
            } else {
                // No errors are mapped in this mode; its exceptions go straight to the base class.
                CaptiraApiClient.getInstance(activity).registerDevice(params[0]);
            }

            return "ok";
        }

        @Override
        protected void onPreExecute() {
            setBusy(true);

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (getActivity() == null) {
                return;
            }

            // On success the form stays hidden, since the host moves on; on null or an error it
            // comes back.
            if (!"ok".equals(result))
                setBusy(false);

            if (result != null) {
                if (result.equals("ok")) {
                    KeyboardUtils.hideKeyboard(getActivity(), codeInput);

                    BBAlarmReceiver.startHeartbeat(getActivity());

                    callback.onRegistered();
                } else {
                    // Any result other than "ok" here is one of the localized messages from
                    // performRequest.
                    postError(result);
                }
            }
        }

    }

}

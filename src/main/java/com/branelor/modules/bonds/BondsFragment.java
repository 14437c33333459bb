package com.branelor.modules.bonds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.branelor.App;
import com.branelor.FragmentInfo;
import com.branelor.R;
import com.branelor.SCFragment;
import com.branelor.modules.bonds.model.CheckIn;

/**
 * The bonds page: the registration form while this device is not registered with the backend,
 * then a button that opens the check-in screen for the cached case info's scheduled check-in
 * (an unscheduled one when there is none).
 */
public class BondsFragment extends SCFragment implements RegisterDeviceFragment.RegisterCallback {

    private static final String REGISTER_TAG = "bonds-register";

    private View checkInButton;

    private boolean isRegistered() {
        FragmentActivity activity = getActivity();
        // The mode decides which backend's registration counts.
        return BondsManager.isOsaMode(activity) ? OsaApi.getInstance(activity).isRegistered()
                : CaptiraApiClient.getInstance(activity).isRegistered();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bonds, container, false);
        checkInButton = view.findViewById(R.id.bonds_check_in);
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OpenCheckInTask(BondsFragment.this).execute();
            }
        });

        // After recreation the fragment manager restores the register fragment; reusing it keeps a
        // second one from being added.
        RegisterDeviceFragment register = (RegisterDeviceFragment) getChildFragmentManager().findFragmentByTag(REGISTER_TAG);
        if (register == null && !isRegistered()) {
            register = new RegisterDeviceFragment();
            getChildFragmentManager().beginTransaction().add(R.id.bonds_register, register, REGISTER_TAG).commit();
        }
        if (register != null) {
            // A restored register fragment gets this instance as its callback, not the one it was
            // made with.
            register.setCallback(this);
        }
        // The check-in button shows only once no register fragment is present.
        checkInButton.setVisibility(register == null ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onRegistered() {
        Fragment register = getChildFragmentManager().findFragmentByTag(REGISTER_TAG);
        if (register != null) {
            getChildFragmentManager().beginTransaction().remove(register).commit();
        }
        checkInButton.setVisibility(View.VISIBLE);
    }

    private class OpenCheckInTask extends ApiRequestTask<Void, Void, String> {

        private String checkInId;

        public OpenCheckInTask(Fragment fragment) {
            super(fragment);
        }

        @Override
        protected String performRequest(Void... params) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                // Null results are dropped in onPostExecute without an error.
                return null;
            }
            // May make a Captira request, hence the background task.
            CheckIn checkIn = BondsManager.getCaptiraInfo(activity).getCheckIn();
            // Null opens the check-in screen for an unscheduled check-in.
            checkInId = checkIn != null ? checkIn.getId() : null;
            // "ok" marks success; any other text is an error message from ApiTask.
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            if (getActivity() == null || result == null) {
                return;
            }
            if (result.equals("ok")) {
                Bundle args = new Bundle();
                args.putString("ARG_CHECK_IN_ID", checkInId);
                App.showFragment(new FragmentInfo(DefendantCheckInFragment.class.getName(), args), BondsFragment.this);
            } else {
                postError(result);
            }
        }
    }
}

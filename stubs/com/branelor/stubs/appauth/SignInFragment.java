/*
 * Stand-in for the identity provider's sign-in page that AppAuthManager.showSignIn opens (no real
 * accounts): any non-empty user id and password sign in, and a new token is issued as the stored
 * credential. Shown in an SCActivity; closes itself when signed in.
 */
package com.branelor.stubs.appauth;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branelor.appauth.AppAuthManager;

import java.util.UUID;

public class SignInFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText userId = new EditText(getContext());
        userId.setHint("User id");
        userId.setTag("userId");
        final EditText password = new EditText(getContext());
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setTag("password");
        final TextView error = new TextView(getContext());
        Button signIn = new Button(getContext());
        signIn.setText("Sign in");
        signIn.setTag("signIn");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userId.getText().length() == 0 || password.getText().length() == 0) {
                    error.setText("Enter your user id and password.");
                    return;
                }
                AppAuthManager.onSignIn(userId.getText().toString(), UUID.randomUUID().toString());
                getActivity().finish();
            }
        });
        layout.addView(userId);
        layout.addView(password);
        layout.addView(signIn);
        layout.addView(error);
        return layout;
    }
}

/*
 * Shows a notice for one transaction, naming its subject, with a button that opens its documents
 * for a signed-in user. Which of the list and message areas is visible is decided by
 * BaseSigningFragment. Once the view exists, authentication starts at once if credentials are
 * stored, and the sign-in button either shows sign-in or authenticates, depending on whether
 * credentials exist. The transaction comes from the "transaction" argument, which SigningNotifier
 * fills.
 */
package com.branelor.esignature.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branelor.App;
import com.branelor.R;
import com.branelor.appauth.AppAuthManager;
import com.branelor.modules.esignature.utility.Transaction;
import com.branelor.modules.esignature.utility.TransactionUtils;

import java.util.Locale;

public class TransactionDetailFragment extends BaseSigningFragment {

    private Transaction transaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            transaction = args.getParcelable("transaction");
        }

        if (transaction == null) {
            App.finishFragment(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored credentials trigger authentication without waiting for a tap; the button below
        // offers the same path again.
        if (AppAuthManager.hasCredentials()) {
            AppAuthManager.authenticate(getActivity(), true);
        }

        // signInButton was looked up by the base class's onCreateView, which runs before
        // onViewCreated.
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppAuthManager.hasCredentials()) {
                    AppAuthManager.showSignIn(getActivity());
                } else {
                    AppAuthManager.authenticate(getActivity(), true);
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_esignature_transaction;
    }

    @Override
    protected void setupViews(ViewGroup rootView, Bundle savedInstanceState) {
        TextView titleTextView = (TextView) rootView.findViewById(R.id.transaction_subject_text_view);
        // setupViews runs from onCreateView, after onCreate, which closes the screen when it
        // found no transaction; there is nothing to show then.
        if (transaction == null) {
            return;
        }
        // The localized format string receives the subject as its argument, formatted with the
        // default locale.
        titleTextView.setText(String.format(Locale.getDefault(), getString(R.string.esignature_transaction_message), transaction.getSubject()));

        Button goToDocumentsButton = (Button) rootView.findViewById(R.id.go_to_documents_button);
        goToDocumentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while signed out do nothing; with no arguments the screen is closed
                // instead, since openDocuments takes the arguments bundle as its input.
                if (AppAuthManager.isSignedIn()) {
                    if (getArguments() != null) {
                        TransactionUtils.openDocuments(getArguments(), getActivity());
                    } else {
                        App.finishFragment(TransactionDetailFragment.this);
                    }
                }
            }
        });
    }
}

/*
 * Provides the shared shell for signing screens: onCreateView inflates the subclass's layout,
 * hands it to setupViews, then looks up the sign-in button and the list and message containers.
 * refreshVisibility shows either the list or the message depending on whether the user is signed
 * in. It runs each time the fragment becomes active and right after a sign-out. When auth is
 * enabled, a sign-out menu item is added whose visibility follows the signed-in state at each menu
 * preparation, and refreshVisibility invalidates the menu so that check runs again.
 */
package com.branelor.esignature.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.branelor.R;
import com.branelor.SCFragment;
import com.branelor.appauth.AppAuthManager;

/**
 * refreshVisibility calls setVisibility on both containers without null checks, so every subclass
 * layout must provide container_list and container_message.
 */
public abstract class BaseSigningFragment extends SCFragment {
    protected ViewGroup rootView;
    protected Button signInButton;
    protected View listContainer;
    protected View messageContainer;

    /**
     * Stays null when auth is disabled, because the menu is then never inflated;
     * onPrepareOptionsMenu checks for that before touching it.
     */
    protected MenuItem signOutMenuItem;

    protected abstract void setupViews(ViewGroup rootView, Bundle savedInstanceState);
    protected abstract int getLayoutResId();

    @Override
    public void onActiveChanged(final boolean active) {
        super.onActiveChanged(active);
        if (active) {
            refreshVisibility();
        }
    }

    //////////////////////////////////
    // OptionsMenu components
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (AppAuthManager.isAuthEnabled()) {
            inflater.inflate(R.menu.esignature_menu, menu);
            signOutMenuItem = menu.findItem(R.id.sign_out);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if ((signOutMenuItem != null)) {
            signOutMenuItem.setVisible(AppAuthManager.isSignedIn());
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sign_out) {
            // Signing out swaps to the message container at once, and the menu invalidation in
            // refreshVisibility hides this item again.
            AppAuthManager.setSignedIn(getActivity(), false);
            refreshVisibility();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    //////////////////////////////////
    // Views

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);
        if (rootView != null) {
            // setupViews runs before the shared views are looked up, so subclasses cannot use
            // signInButton or the containers inside it.
            setupViews(rootView, savedInstanceState);

            signInButton = (Button) rootView.findViewById(R.id.sign_in_button);
            listContainer = rootView.findViewById(R.id.container_list);
            messageContainer = rootView.findViewById(R.id.container_message);
        }

        return rootView;
    }

    public void refreshVisibility() {
        if (AppAuthManager.isSignedIn()) {
            listContainer.setVisibility(View.VISIBLE);
            messageContainer.setVisibility(View.GONE);
        } else {
            messageContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }

        if (AppAuthManager.isAuthEnabled()) {
            invalidateOptionsMenu();
        }
    }
}

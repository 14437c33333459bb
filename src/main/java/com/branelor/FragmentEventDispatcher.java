package com.branelor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Hears the page fragments' lifecycle and menu events: it finds a fragment's page, reports a
 * visible page active on resume and inactive on pause, and shows page titles on their activity.
 */
public class FragmentEventDispatcher {
    private static final FragmentEventDispatcher instance = new FragmentEventDispatcher();

    public static FragmentEventDispatcher getInstance() {
        return instance;
    }

    /** The page named by the fragment's PAGE_ID argument, or null. */
    public SCPage getPage(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args == null || App.appConfig == null) {
            return null;
        }
        return App.appConfig.getPages().get(args.getString("PAGE_ID"));
    }

    public void onResume(Fragment fragment) {
        if (fragment instanceof PageFragment && fragment.isVisible()) {
            ((PageFragment) fragment).onActiveChanged(true);
        }
    }

    public void onPause(Fragment fragment) {
        if (fragment instanceof PageFragment && fragment.isVisible()) {
            ((PageFragment) fragment).onActiveChanged(false);
        }
    }

    public void onActiveChanged(Fragment fragment, boolean active) {
    }

    public void onConfigurationChanged(Fragment fragment, Configuration configuration) {
    }

    public void onCreateOptionsMenu(Fragment fragment, Menu menu, MenuInflater inflater) {
    }

    /** Nothing takes launches over: the fragment starts the activity itself. */
    public boolean startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        return false;
    }

    public static void setTitle(Fragment fragment, CharSequence title) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }
}

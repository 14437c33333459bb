package com.branelor.appauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.branelor.App;
import com.branelor.FragmentInfo;
import com.branelor.stubs.appauth.SignInFragment;

/**
 * The app's sign-in: the identity provider's credentials (user id and token) are stored; being
 * signed in lasts for the app's run and is taken back on sign-out, together with the credentials.
 */
public class AppAuthManager {

    private static final String PREFERENCES_NAME = "APP_AUTH_STATE";

    /**
     * Kept in memory only: every new process starts signed out, even with stored credentials.
     */
    private static boolean signedIn = false;

    private static SharedPreferences preferences() {
        return App.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Whether the app asks for sign-in, from the config's "authEnabled". */
    public static boolean isAuthEnabled() {
        return App.appConfig.isAuthEnabled();
    }

    public static boolean isSignedIn() {
        return signedIn;
    }

    /** Signing out also drops the stored credentials. */
    public static void setSignedIn(FragmentActivity activity, boolean signedIn) {
        AppAuthManager.signedIn = signedIn;
        if (!signedIn) {
            // Clears the whole preferences file, user id and token alike, so hasCredentials is
            // false afterwards.
            preferences().edit().clear().apply();
        }
    }

    public static boolean hasCredentials() {
        return preferences().getString("token", null) != null;
    }

    public static String getUserId() {
        return preferences().getString("userId", null);
    }

    /** Opens the identity provider's sign-in page; the caller's page is active again after it. */
    public static void showSignIn(FragmentActivity activity) {
        activity.startActivity(App.createFragmentIntent(
                new FragmentInfo(SignInFragment.class.getName(), new Bundle()), activity));
    }

    /**
     * Signs in with the stored credentials, or shows the sign-in page when there are none. Unless
     * forced, nothing is done while signed in.
     */
    public static void authenticate(FragmentActivity activity, boolean force) {
        if (!force && signedIn) {
            return;
        }
        // Stored credentials count as a sign-in without asking the identity provider again.
        if (hasCredentials()) {
            signedIn = true;
        } else {
            showSignIn(activity);
        }
    }

    /** Called by the identity provider's sign-in with the credentials it issued. */
    public static void onSignIn(String userId, String token) {
        // Stored before signedIn is set, so a signed-in state always has credentials behind it.
        preferences().edit().putString("userId", userId).putString("token", token).apply();
        signedIn = true;
    }
}

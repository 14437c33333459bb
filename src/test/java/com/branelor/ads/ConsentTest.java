/*
 * Robolectric tests of the MoPub consent dialog driven by ConsentManager and of the AdMob consent
 * form driven by AdMobConsentManager. The test class itself is the ConsentListener passed to
 * requestConsent, and it records every status or error string in heard, in the order they arrive,
 * so tests can assert on the exact sequence. setUp rebuilds the app config, starts an SCActivity
 * to host the dialogs, and resets the shared AdMob manager to UNKNOWN. The tests drive the dialogs
 * through ShadowDialog and idle the main looper after each step so that posted callbacks run.
 */
package com.branelor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.branelor.App;
import com.branelor.R;
import com.branelor.SCActivity;
import com.branelor.ads.mopub.ads.ConsentManager;
import com.branelor.ads.mopub.ads.Util;
import com.branelor.ads.nativeads.AdMobConsentStatus;
import com.branelor.ads.nativeads.ConsentListener;
import com.branelor.ads.nativeads.admob.AdMobConsentManager;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentDialogActivity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest implements ConsentListener {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds AdMobConsentStatus values and error strings mixed together, in the order the callbacks
     * arrive.
     */
    private final List<Object> heard = new ArrayList<>();
    private SCActivity activity;

    @Before
    public void setUp() {
        App.appConfig = null;
        App.ensureInitialized(context);
        activity = Robolectric.buildActivity(SCActivity.class).setup().get();
        // AdMobConsentManager.INSTANCE is a singleton shared across tests, so its stored consent
        // is cleared and its status forced to UNKNOWN before each one.
        AdMobConsentManager.INSTANCE.resetConsent();
        AdMobConsentManager.INSTANCE.setConsentStatus(AdMobConsentStatus.UNKNOWN);
    }

    @Override
    public void onConsentStatus(AdMobConsentStatus status) {
        heard.add(status);
    }

    @Override
    public void onFailedToUpdateConsentInfo(String error) {
        heard.add(error);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The de-rDE qualifier gives the device a German locale, under which this test expects MoPub
     * to ask for consent.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void moPubShowsItsConsentDialogOnceAndAgainWhenClosedUndecided() throws JSONException {
        // Consent management is switched on in the ad settings before the SDK is initialised.
        App.appConfig.getAdSettings().put("consentManagement", true);
        MoPub.initializeSdk(context, Util.INSTANCE.getSdkConfiguration("mopub-banner-1"), null);
        idle();
        // true means a consent dialog is wanted, and the activity it starts is
        // ConsentDialogActivity.
        assertTrue(ConsentManager.INSTANCE.ensureConsentDialog());
        idle();
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConsentDialogActivity.class.getName(), dialog.getComponent().getClassName());

        // A second call while the dialog is still pending returns true but starts no second
        // activity.
        assertTrue(ConsentManager.INSTANCE.ensureConsentDialog());
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The dialog activity is actually run so that its AlertDialog exists and can be cancelled.
        ActivityController<ConsentDialogActivity> shown = Robolectric.buildActivity(ConsentDialogActivity.class, dialog).setup();
        ShadowDialog.getLatestDialog().cancel(); // closed without a decision
        idle();
        // After an undecided close and teardown of the dialog activity, the next
        // ensureConsentDialog starts the dialog again.
        shown.pause().stop().destroy();
        assertTrue(ConsentManager.INSTANCE.ensureConsentDialog());
        idle();
        dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConsentDialogActivity.class.getName(), dialog.getComponent().getClassName());
        Robolectric.buildActivity(ConsentDialogActivity.class, dialog).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Once the positive button has been pressed, no dialog is needed any more, so the call
        // returns false.
        assertFalse(ConsentManager.INSTANCE.ensureConsentDialog());
    }

    @Test
    public void knownStatusIsAnsweredAtOnce() {
        AdMobConsentManager.INSTANCE.setConsentStatus(AdMobConsentStatus.NON_PERSONALIZED);
        // A known status is reported at once, before any looper idling, and exactly once.
        AdMobConsentManager.INSTANCE.requestConsent(activity, false, this);
        assertEquals(Arrays.asList(AdMobConsentStatus.NON_PERSONALIZED), heard);
    }

    @Test
    public void unknownStatusShowsTheFormAndQueuedListenersHearTheStoredChoice() {
        // Two requests while the status is UNKNOWN show one form, and both registrations are
        // answered with the single stored choice.
        AdMobConsentManager.INSTANCE.requestConsent(activity, false, this);
        AdMobConsentManager.INSTANCE.requestConsent(activity, false, this);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList(AdMobConsentStatus.NON_PERSONALIZED, AdMobConsentStatus.NON_PERSONALIZED), heard);
        // The choice is also written to the consent SDK's ConsentInformation.
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).getConsentStatus());
    }

    @Test
    public void forcedRequestShowsTheFormForAKnownStatus() {
        // Both the consent SDK and the manager already hold a status; passing true to
        // requestConsent shows the form anyway, and the positive button yields PERSONALIZED.
        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        AdMobConsentManager.INSTANCE.setConsentStatus(AdMobConsentStatus.NON_PERSONALIZED);
        AdMobConsentManager.INSTANCE.requestConsent(activity, true, this);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(AdMobConsentStatus.PERSONALIZED), heard);
    }

    @Test
    public void offlineRequestReportsTheNetworkError() {
        // With no active network, requestConsent reports common_network_error through
        // onFailedToUpdateConsentInfo straight away, with no looper idling needed.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdMobConsentManager.INSTANCE.requestConsent(activity, false, this);
        assertEquals(Arrays.asList(context.getString(R.string.common_network_error)), heard);
    }
}

/*
 * One Robolectric test of MoPubInterstitialManager with the MoPub SDK marked uninitialised. The
 * first showInterstitial call only gets the SDK initialised and shows nothing, and a second call
 * shows a dialog whose text names the network and ad unit id.
 */
package com.branelor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelor.App;
import com.branelor.SCActivity;
import com.branelor.ads.mopub.ads.MoPubInterstitialManager;
import com.mopub.common.MoPub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    @Test
    public void interstitialShowsOnceTheSdkIsInitialised() throws ReflectiveOperationException {
        App.appConfig = null;
        App.ensureInitialized(RuntimeEnvironment.getApplication());
        // Reflection clears MoPub's private static initialized flag, which outlives a single test,
        // so the SDK starts out uninitialised here.
        Field initialized = MoPub.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        SCActivity activity = Robolectric.buildActivity(SCActivity.class).setup().get();
        MoPubInterstitialManager manager = new MoPubInterstitialManager();

        manager.showInterstitial("mopub-interstitial-1", activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MoPub.isSdkInitialized());
        // No dialog is shown by the call that initialises the SDK.
        assertNull(ShadowDialog.getLatestDialog());

        manager.showInterstitial("mopub-interstitial-1", activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        // The interstitial's text view is the first child of the dialog's android.R.id.content.
        ViewGroup content = interstitial.findViewById(android.R.id.content);
        assertEquals("Ad (MoPub interstitial, mopub-interstitial-1)", ((TextView) content.getChildAt(0)).getText().toString());
    }
}

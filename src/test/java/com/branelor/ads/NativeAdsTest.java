/*
 * Robolectric tests of the native ad managers that SCAppContext.getAdNativeManager returns for the
 * facebook and mopub networks, and of how they interleave ad slots with list rows. loadAds sets
 * nativeNetwork, creates a manager whose callback increments finished, idles the looper, and
 * checks that the callback ran once and the ads loaded. getCount, getIndex and getPositionFomIndex
 * convert between row counts, list positions and data indices. adRowText binds position 4 and
 * reads the ad text from whichever row layout the network produced.
 */
package com.branelor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelor.App;
import com.branelor.R;
import com.branelor.SCActivity;
import com.branelor.SCAppContext;
import com.branelor.ads.nativeads.AdNativeManagerInterface;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {
    private SCActivity activity;
    /**
     * Counts completion callbacks; loadAds brings it back to zero after each check.
     */
    private int finished;

    @Before
    public void setUp() {
        App.appConfig = null;
        App.ensureInitialized(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(SCActivity.class).setup().get();
    }

    private AdNativeManagerInterface loadAds(String network, int frequency) throws JSONException {
        App.appConfig.getAdSettings().put("nativeNetwork", network);
        AdNativeManagerInterface manager = SCAppContext.getInstance()
                .getAdNativeManager("mopub-native-1", activity, () -> finished++, frequency);
        // Before loading finishes, 20 rows map to 20 positions, so no ad slots exist yet.
        assertEquals(20, manager.getCount(20));
        shadowOf(Looper.getMainLooper()).idle();
        // The post-decrement checks for exactly one callback and resets the counter, so a later
        // loadAds in the same test can expect 1 again.
        assertEquals(1, finished--);
        assertTrue(manager.isNativeAdsLoad());
        return manager;
    }

    private static TextView adRowText(AdNativeManagerInterface manager, RecyclerView list) {
        RecyclerView.ViewHolder holder = manager.getAdViewHolder(list);
        manager.onBindViewHolder(holder, 4);
        ViewGroup facebookRow = holder.itemView.findViewById(R.id.linear_layout_ads);
        // Facebook rows wrap the text as the first child of linear_layout_ads, while MoPub rows
        // expose native_title directly.
        return facebookRow != null ? (TextView) facebookRow.getChildAt(0) : holder.itemView.findViewById(R.id.native_title);
    }

    @Test
    public void listGetsFacebookAndMoPubAdRows() throws JSONException {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        assertEquals("Ad (Facebook native 1, fb-native-1)", adRowText(loadAds("facebook", 5), list).getText().toString());
        assertEquals("Ad (MoPub native 1)", adRowText(loadAds("mopub", 5), list).getText().toString());
    }

    @Test
    public void oneAdSlotPerFrequencyRows() throws JSONException {
        for (String network : new String[] {"facebook", "mopub"}) {
            AdNativeManagerInterface manager = loadAds(network, 5);
            // With frequency 5, every fifth position is an ad (4, 9, 14, 19, 24), so 20 rows
            // become 25 positions.
            assertEquals(25, manager.getCount(20));
            // Positions 0-3 are rows 0-3, position 4 is an ad slot, position 5 is row 4.
            assertEquals(3, manager.getIndex(3));
            assertEquals(4, manager.getIndex(5));
            // getPositionFomIndex is the inverse of getIndex: row 3 stays at position 3, and row 4
            // moves to position 5, past the ad slot.
            assertEquals(3, manager.getPositionFomIndex(3));
            assertEquals(5, manager.getPositionFomIndex(4));
        }
    }

    @Test
    public void noAdRowsWithAdsDisabled() throws JSONException {
        for (String network : new String[] {"facebook", "mopub"}) {
            // put returns the same settings object, so both keys are set on it by chaining.
            App.appConfig.getAdSettings().put("enabled", false).put("nativeNetwork", network);
            AdNativeManagerInterface manager = SCAppContext.getInstance()
                    .getAdNativeManager("mopub-native-1", activity, () -> finished++, 5);
            shadowOf(Looper.getMainLooper()).idle();
            // With ads disabled, 7 rows stay 7 positions for both networks.
            assertEquals(7, manager.getCount(7));
        }
    }

    @Test
    public void frequencyOneOrZeroInterleavesNoAds() throws JSONException {
        for (String network : new String[] {"facebook", "mopub"}) {
            // Frequencies 0 and 1 both leave positions and indices unchanged.
            for (int frequency = 0; frequency <= 1; frequency++) {
                AdNativeManagerInterface manager = loadAds(network, frequency);
                assertEquals(20, manager.getCount(20));
                assertEquals(7, manager.getIndex(7));
                assertEquals(7, manager.getPositionFomIndex(7));
            }
        }
    }

    @Test
    public void moPubAdLoadedOnTheRetryFillsTheAdRows() throws JSONException {
        loadAds("mopub", 5);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Dropping the active network makes the new manager's first request fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdNativeManagerInterface manager = SCAppContext.getInstance()
                .getAdNativeManager("mopub-native-1", activity, () -> finished++, 5);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the first request fails offline
        // The network is restored before the retry runs on the looper.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isNativeAdsLoad());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The row shows the ad labelled 2, the one the retry loaded after the network came back.
        assertEquals("Ad (MoPub native 2)", adRowText(manager, list).getText().toString());
    }
}

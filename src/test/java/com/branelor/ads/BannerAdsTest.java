/*
 * Robolectric tests of where banner ads are placed in page fragments and how long they stay. setUp
 * appends an "offers" web page with bannerAd set to "top" to the raw config JSON and builds
 * AppConfig again, and individual tests then change ad settings in place before opening a page.
 * openPage starts an SCActivity for a page and advances the main looper so ad loading can finish.
 * adContainer returns the fragment's sc_ad_container, which holds both the banner and the page
 * content. Each banner's text names its network and ad unit id.
 */
package com.branelor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branelor.App;
import com.branelor.AppConfig;
import com.branelor.FragmentInfo;
import com.branelor.R;
import com.branelor.SCActivity;
import com.branelor.SCPage;
import com.branelor.ads.nativeads.facebook.FBAdUtilNative;
import com.branelor.web.BaseWebFragment;
import com.mopub.mobileads.MoPubView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws JSONException {
        App.appConfig = null;
        App.ensureInitialized(context);
        // getJSONArray returns the live array, so the new page entry is added to the config's own
        // JSON.
        App.appConfig.json.getJSONArray("pages").put(new JSONObject().put("id", "offers")
                .put("module", BaseWebFragment.class.getName()).put("parameters", new JSONObject().put("bannerAd", "top")));
        // The page was only added to the JSON, so AppConfig is built again from that JSON to pick
        // it up.
        App.appConfig = new AppConfig(App.appConfig.json);
    }

    private ActivityController<SCActivity> openPage(String pageId) {
        SCPage page = App.appConfig.getPages().get(pageId);
        Intent intent = App.createFragmentIntent(new FragmentInfo(page.getModule(), App.pageArguments(page)), context);
        ActivityController<SCActivity> controller = Robolectric.buildActivity(SCActivity.class, intent).setup();
        // Advancing one second also runs delayed main-looper tasks, so ads loaded with a delay are
        // in place before the test inspects the container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    private static LinearLayout adContainer(ActivityController<SCActivity> controller) {
        return controller.get().getCurrentFragment().getView().findViewById(R.id.sc_ad_container);
    }

    @Test
    public void pageShowsItsBannerOnTopOnceUntilThePageGoes() {
        ActivityController<SCActivity> controller = openPage("offers");
        LinearLayout container = adContainer(controller);
        // With "top", the banner is child 0 and the page's WebView is child 1.
        MoPubView banner = (MoPubView) container.getChildAt(0);
        assertTrue(container.getChildAt(1) instanceof WebView);
        assertEquals("Ad (MoPub banner, mopub-banner-1)", ((TextView) banner.getChildAt(0)).getText().toString());

        // A pause and resume cycle must not add a second banner: the container still has exactly
        // the banner and the content.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, container.getChildCount());

        // Destroying the activity empties the banner view.
        controller.pause().stop().destroy();
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void facebookNativeBannerOnTopIsAboveTheContent() throws JSONException {
        // getAdSettings is edited in place, so switching the network here takes effect for the
        // page opened next.
        App.appConfig.getAdSettings().put("bannerNetwork", "facebook");
        LinearLayout container = adContainer(openPage("offers"));
        assertTrue(container.getChildAt(1) instanceof WebView);
        // The Facebook native banner is wrapped in a LinearLayout, and its text view is that
        // layout's first child.
        TextView banner = (TextView) ((LinearLayout) container.getChildAt(0)).getChildAt(0);
        assertEquals("Ad (Facebook native banner, fb-banner-1)", banner.getText().toString());
    }

    @Test
    public void shippedHighScoresPageShowsItsBannerBelowTheList() {
        // quiz_highscores comes from the app's own config, and there the banner follows the
        // ListView, so it is child 1.
        LinearLayout container = adContainer(openPage("quiz_highscores"));
        assertTrue(container.getChildAt(0) instanceof ListView);
        MoPubView banner = (MoPubView) container.getChildAt(1);
        assertEquals("Ad (MoPub banner, mopub-banner-1)", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void nothingLoadsWithAdsDisabled() throws JSONException {
        // With ads disabled, the container holds only the page content, giving one child.
        App.appConfig.getAdSettings().put("enabled", false);
        ActivityController<SCActivity> controller = openPage("offers");
        assertEquals(1, adContainer(controller).getChildCount());
        // createNativeAds adds nothing to the slot for either height while ads are disabled, even
        // after the looper has run.
        for (int height : new int[] {100, 300}) {
            LinearLayout slot = new LinearLayout(context);
            FBAdUtilNative.createNativeAds(controller.get(), slot, height);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(0, slot.getChildCount());
        }
    }
}

package com.branelor.ads;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.branelor.App;
import com.branelor.SCPage;
import com.branelor.ads.mopub.ads.MoPubBannerManager;
import com.branelor.ads.nativeads.facebook.FBAdUtilNative;

import org.json.JSONObject;

/**
 * Shows a page's banner ad in its ad container and follows the page's lifecycle. A page asks for a
 * banner with its "bannerAd" parameter ("top" or "bottom" of the container); the network is the
 * config's "bannerNetwork" under "ads": MoPub ("bannerUnitId") or a Facebook native banner
 * ("bannerHeight" in dp, up to 120).
 */
public class BannerAdsHelper {
    private AdBannerInterface banner;

    public void load(FragmentActivity activity, LinearLayout container, SCPage page) {
        String position = page == null ? null : page.getParameters().get("bannerAd");
        // A page without a "bannerAd" parameter gets no banner.
        if (activity == null || position == null) {
            return;
        }
        JSONObject settings = App.appConfig.getAdSettings();
        // Any other value, or none, selects MoPub.
        if ("facebook".equals(settings.optString("bannerNetwork"))) {
            // The native banner goes at the end of the layout it is given; a top banner gets a slot above the content.
            LinearLayout slot = container;
            if (!"bottom".equals(position)) {
                slot = new LinearLayout(activity);
                container.addView(slot, 0);
            }
            // The height is 100 dp when unset. This banner is not kept in the banner field, so
            // pause, resume and destroy don't reach it.
            FBAdUtilNative.createNativeAds(activity, slot, settings.optInt("bannerHeight", 100));
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("ad_unit_id", settings.optString("bannerUnitId"));
        // Any position other than "bottom" counts as top.
        extras.putInt("ad_position", "bottom".equals(position) ? 1 : 0);
        banner = new MoPubBannerManager();
        banner.showAds(activity, container, extras);
    }

    public void pause() {
        if (banner != null) {
            banner.onPause();
        }
    }

    public void resume() {
        if (banner != null) {
            banner.onResume();
        }
    }

    public void destroy() {
        if (banner != null) {
            banner.onDestroy();
            // Cleared so that later pause, resume or destroy calls do nothing.
            banner = null;
        }
    }
}

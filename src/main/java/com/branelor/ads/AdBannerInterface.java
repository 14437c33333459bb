package com.branelor.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleObserver;

/** A banner network: shows its banner in a page's layout and follows the page's lifecycle. */
public interface AdBannerInterface extends LifecycleObserver {
    void onDestroy();

    void onPause();

    void onResume();

    /**
     * BannerAdsHelper puts "ad_unit_id" and "ad_position" (1 for bottom, 0 for top) into the
     * extras.
     */
    void showAds(Activity activity, LinearLayout layout, Bundle extras);
}

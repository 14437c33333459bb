package com.branelor.ads;

import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.branelor.SCPage;

/** Shows a page's banner ad in its ad container and follows the page's lifecycle. */
public class BannerAdsHelper {
    public void load(FragmentActivity activity, LinearLayout container, SCPage page) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}

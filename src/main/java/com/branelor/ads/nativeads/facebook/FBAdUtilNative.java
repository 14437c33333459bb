/*
 * Loads Facebook native ads when constructed and, once the SDK reports a load, renders an ad view
 * and adds it to a LinearLayout container after a 333 ms delay with a fade-in. The createNativeAds
 * factory picks a subclass by height; the base constructor starts either a single banner load or a
 * multi-ad load, and the subclass then attaches a listener to whichever loader exists. The
 * activity and container are held weakly, so each callback stops quietly once either has been
 * collected.
 */
package com.branelor.ads.nativeads.facebook;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.branelor.App;
import com.branelor.ads.AdsManager;
import com.branelor.ads.nativeads.AdNativeCallback;
import com.branelor.ads.nativeads.AdNativeManagerInterface;

import java.lang.ref.WeakReference;

public class FBAdUtilNative {

    /**
     * Held weakly so a pending ad load does not keep a finished activity alive; the listeners call
     * get() and return early on null.
     */
    protected WeakReference<Activity> activity;
    /**
     * Set only by the three-argument constructor, which both subclasses use; the listeners
     * dereference it without a null check.
     */
    WeakReference<LinearLayout> container;
    /**
     * Non-null only for heights above 120, and only when ads are enabled.
     */
    NativeAdsManager adsManager;
    /**
     * Non-null only for heights up to 120, and only when ads are enabled.
     */
    NativeBannerAd bannerAd;


    /**
     * Returns before any field is set when ads are disabled, so activity, bannerAd and adsManager
     * all stay null; the subclass constructors then set no listener.
     */
    FBAdUtilNative(Activity activity, int adHeight) {
        if (AdsManager.getInstance().areAdsDisabled()) {
            return;
        }

        this.activity = new WeakReference<>(activity);

        // Heights up to 120 use a native banner ad, larger ones a scroll view of native ads
        if (adHeight <= 120) {
            bannerAd = new NativeBannerAd(this.activity.get(), App.appConfig.getFacebookNativeBannerPlacementId());
            bannerAd.loadAd();
        } else {
            // The third argument is the number of ads the manager requests in one load.
            adsManager = new NativeAdsManager(this.activity.get(), App.appConfig.getFacebookNativePlacementId(), 10);
            adsManager.loadAds();
        }
    }

    /**
     * Assigns the container after the delegated constructor, so it is set even when ads are
     * disabled.
     */
    FBAdUtilNative(Activity activity, LinearLayout container, int adHeight) {
        this(activity, adHeight);

        this.container = new WeakReference<>(container);
    }

    /**
     * The 120 threshold must match the one in the base constructor: a BannerAds listens to bannerAd
     * and a ScrollViewAds to adsManager.
     */
    public static FBAdUtilNative createNativeAds(Activity activity, LinearLayout container, int adHeight) {
        return (adHeight <= 120) ?
                new BannerAds(activity, container, adHeight) :
                new ScrollViewAds(activity, container, adHeight);
    }


    public static AdNativeManagerInterface newInstance(Activity activity, AdNativeCallback callback, int adDisplayFrequency, int adHeight) {
        return new FacebookAdNativeManager(activity, callback, adDisplayFrequency, adHeight);
    }


    /**
     * Maps the requested height to a scroll view ad type; any value other than 300 or 400 falls
     * back to HEIGHT_300, so 250 gives HEIGHT_300.
     */
    NativeAdView.Type resolveAdType(int adHeight) {
        switch (adHeight) {
            case 300:
                return NativeAdView.Type.HEIGHT_300;
            case 400:
                return NativeAdView.Type.HEIGHT_400;
            default:
                return NativeAdView.Type.HEIGHT_300;
        }
    }

    /**
     * Shows a horizontally scrolling set of native ads built from adsManager.
     */
    public static class ScrollViewAds extends FBAdUtilNative {
        NativeAdView.Type adType;

        ScrollViewAds(Activity activity, LinearLayout container, int adHeight) {
            super(activity, container, adHeight);

            this.adType = resolveAdType(adHeight);
            // Field initializers run after super() returns, so the listener is already assigned
            // here; the null check skips the case where ads are disabled or the banner path ran.
            if (this.adsManager != null) {
                this.adsManager.setListener(listener);
            }
        }

        private NativeAdsManager.Listener listener = new NativeAdsManager.Listener() {

            @Override
            public void onAdsLoaded() {

                if (activity.get() == null) {
                    return;
                }

                // The scroll view is built from all ads the manager loaded, using the type fixed
                // in the constructor.
                final NativeAdScrollView scrollView = new NativeAdScrollView(activity.get(), adsManager, adType);
                if (container.get() == null) {
                    return;
                }

                // The container can be collected during the 333 ms wait, so the runnable checks it
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout layout = container.get();
                        if (layout == null) {
                            return;
                        }
                        // The 5000 ms fade is set on the whole container, not on the scroll view
                        // alone.
                        Animation fadeIn = new AlphaAnimation(0, 1);
                        fadeIn.setDuration(5000);
                        layout.setAnimation(fadeIn);
                        layout.addView(scrollView);
                        // The container is made visible only after the view is added.
                        layout.setVisibility(View.VISIBLE);
                    }
                }, 333);

            }


            @Override
            public void onAdError(AdError adError) {
                // Errors are only logged; the container is left unchanged, with no retry.
                Log.e("FBAdUtilNative", "Facebook Native Ads ScrollView " + adError.getErrorMessage());
            }

        };
    }


    /**
     * Shows one native banner ad rendered from bannerAd.
     */
    public static class BannerAds extends FBAdUtilNative {
        NativeBannerAdView.Type adType;

        BannerAds(Activity activity, LinearLayout container, int adHeight) {
            super(activity, container, adHeight);

            // Heights reaching this class are at most 120, so only 100 and 120 get exact types.
            this.adType = resolveBannerType(adHeight);
            if (this.bannerAd != null) {
                this.bannerAd.setAdListener(listener);
            }
        }

        private NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("FBAdUtilNative", "Facebook Native Banner Ads  " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

                if (activity.get() == null) {
                    return;
                }

                // Rendered before the container check, as in the scroll view path.
                final View adView = NativeBannerAdView.render(activity.get(), bannerAd, adType);

                if (container.get() == null) {
                    return;
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout layout = container.get();
                        if (layout == null) {
                            return;
                        }
                        // The banner fades in over 1000 ms on the ad view itself, and the
                        // container is made visible before the view is added.
                        Animation fadeIn = new AlphaAnimation(0, 1);
                        fadeIn.setDuration(1000);
                        layout.setVisibility(View.VISIBLE);
                        adView.setAnimation(fadeIn);
                        layout.addView(adView);
                    }
                }, 333);
            }

            // Clicks, impressions and media downloads need no handling here; only load and error
            // change the container.
            @Override
            public void onAdClicked(Ad ad) {

            }


            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }


        };

        /**
         * Any height other than 120 yields HEIGHT_100, so a height of 110 or 50 renders as a
         * 100-high banner.
         */
        private NativeBannerAdView.Type resolveBannerType(int adHeight) {
            switch (adHeight) {
                case 100:
                    return NativeBannerAdView.Type.HEIGHT_100;
                case 120:
                    return NativeBannerAdView.Type.HEIGHT_120;
                default:
                    return NativeBannerAdView.Type.HEIGHT_100;
            }
        }

    }


}

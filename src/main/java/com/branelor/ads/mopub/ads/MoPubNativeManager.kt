/*
 * Supplies native MoPub ads to a RecyclerView adapter: it loads the ads, maps adapter positions to
 * list item indices and back, and binds ad views. Construction checks the ad switch and the
 * consent dialog, builds the renderer, listener and request object, and starts loading either
 * directly or after SDK initialization. Until the listener sets adsLoaded, the count and position
 * methods pass values through unchanged, so the adapter shows only list items. A scroll listener
 * records whether the list is moving, which decides whether notifyItemChanged refreshes anything.
 */
package com.branelor.ads.mopub.ads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.mopub.common.MoPub
import com.mopub.common.SdkInitializationListener
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubNative.MoPubNativeNetworkListener
import com.mopub.nativeads.MoPubRecyclerViewHolder
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.ViewBinder
import com.branelor.App
import com.branelor.R
import com.branelor.ads.AdsManager
import com.branelor.ads.nativeads.AdNativeCallback
import com.branelor.ads.nativeads.AdNativeManagerInterface

/**
 * Interleaves native ads into a RecyclerView list. One ad slot appears per adDisplayFrequency
 * rows; a frequency of 0 or 1 interleaves no ads.
 */
class MoPubNativeManager(
    activity: Activity,
    callback: AdNativeCallback,
    adDisplayFrequency: Int,
    adUnitId: String
) : AdNativeManagerInterface {

    /**
     * With maxLoadAttempts at 1, each outcome leads to at most one extra request. Success then
     * success keeps the first ad, and the second reply only finishes loading. Fail then success
     * adds the retried ad and finishes. Success then fail finishes with the first ad. Fail then
     * fail leaves adsLoaded false, and onAdsFinished is never called.
     */
    private fun createNetworkListener(callback: AdNativeCallback) =
        object : MoPubNativeNetworkListener {
            override fun onNativeLoad(ad: NativeAd?) {
                // We do this to add the right number of ads to the ArrayList.
                if (loadAttempts == maxLoadAttempts) {
                    // A retry after a failed first request brings the only ad.
                    if (loadedAds.isEmpty()) loadedAds.add(ad)
                    adsLoaded = true
                    callback.onAdsFinished()
                } else {
                    loadAttempts++
                    loadedAds.add(ad)
                    loadAds()
                }
            }

            override fun onNativeFail(errorCode: NativeErrorCode) {
                val msg = "Native ad failed to load with error: $errorCode"
                Log.e(logTag, msg)

                if (loadAttempts == maxLoadAttempts && loadedAds.isNotEmpty() && !adsLoaded) {
                    adsLoaded = true
                    callback.onAdsFinished()
                } else if (loadAttempts < maxLoadAttempts) {
                    loadAttempts++
                    loadAds()
                }
            }

        }

    private fun createAdRenderer() =
        MoPubStaticNativeAdRenderer(
            ViewBinder.Builder(R.layout.list_item_mob_pub_native)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build()
        )


    private val logTag = "MoPubNativeManager"
    private val maxLoadAttempts = 1
    /**
     * Returned from getItemViewType and compared with the adapter's type for a row in
     * notifyItemChanged to tell ad rows apart.
     */
    private val adItemViewType = 101
    private val loadedAds = ArrayList<NativeAd?>()
    private var nativeCallback: AdNativeCallback? = null
    private var adDisplayFrequency = 0
    private var loadAttempts: Int = 0
    /**
     * Round-robin cursor into loadedAds; only onBindViewHolder moves or resets it.
     */
    private var adIndex: Int = 0
    private var isRecyclerScrollable = false
    private lateinit var staticAdRenderer: MoPubStaticNativeAdRenderer
    private lateinit var networkListener: MoPubNativeNetworkListener
    private lateinit var moPubNative: MoPubNative
    private var adsLoaded = false

    init {
        setupAds(activity, callback, adDisplayFrequency, adUnitId)
    }

    private fun setupAds(
        activity: Activity,
        callback: AdNativeCallback,
        adDisplayFrequency: Int,
        adUnitId: String
    ) {
        // An early return here leaves adsLoaded false, so the mapping methods below pass positions
        // through unchanged.
        if (AdsManager.getInstance().areAdsDisabled()) return
        if (ConsentManager.ensureConsentDialog()) {
            // The consent dialog is pending; skip the native ads for now.
            return
        }

       nativeCallback = callback
        this.adDisplayFrequency = adDisplayFrequency
        staticAdRenderer = createAdRenderer()
        networkListener = createNetworkListener(callback)
        moPubNative = MoPubNative(activity, adUnitId, networkListener)


        when (activity) {
            is FragmentActivity ->
                activity.lifecycle?.apply {
                    addObserver(this@MoPubNativeManager)
                }
        }

        if (MoPub.isSdkInitialized()) {
            loadAds()
        } else {
            // Load the ads once the SDK has been initialized.
            MoPub.initializeSdk(
                App.getAppContext(),
                Util.getSdkConfiguration(adUnitId),
                object : SdkInitializationListener {
                    override fun onInitializationFinished() {
                       loadAds()
                    }
                }
            )
        }
    }

    private fun loadAds() {
        // Runs for the first request and again from the listener for the follow-up or retry,
        // registering the renderer before each request.
        moPubNative.registerAdRenderer(staticAdRenderer)
        moPubNative.makeRequest()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun destroy() {
        moPubNative.destroy()
    }

    override fun getAdDisplayFrequency(): Int {
        return adDisplayFrequency
    }

    override fun getAdViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val adView: View = staticAdRenderer.createAdView(parent.context, parent)
        return  MoPubRecyclerViewHolder(adView)
    }

    /**
     * With frequency 5 and 8 items, the count is 8 + 8/4 = 10.
     */
    override fun getCount(size: Int): Int {
        if (!adsLoaded || adDisplayFrequency < 2) {
            return size
        }

        // One ad per adDisplayFrequency rows means one ad for every frequency - 1 list items.
        return size + size/(adDisplayFrequency - 1);
    }

    override fun getIndex(position: Int): Int {
        if (!adsLoaded || adDisplayFrequency < 2) {
            return position
        }
        // An ad sits at each position where position + 1 is a multiple of the frequency, and
        // subtracting the ads before a row gives its item index. With frequency 5, ads sit at
        // positions 4 and 9, and position 8 maps to 8 - 9/5 = 7.
        var positionAd = position + 1
        return position - positionAd/adDisplayFrequency
    }

    override fun getItemViewType() = adItemViewType

    override fun getPositionFomIndex(index: Int): Int {
        if (!adsLoaded) {
            return index
        }

        // Inverse of getIndex, adding one ad for every f items passed. With frequency 5, f is 4,
        // and index 4 maps to (8 / 4) - 1 + 4 = 5, stepping over the ad at 4.
        val f = adDisplayFrequency - 1
        return if (f <= 0) {
            index
        } else ((index + f) / f) - 1 + index
    }

    override fun isNativeAdsLoad(): Boolean {
        return adsLoaded
    }

    override fun notifyItemChanged(
        positionStart: Int,
        positionEnd: Int,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ) {
        // While the list is dragging or settling, nothing is refreshed. When it is idle, an ad at
        // positionStart is refreshed alone. Otherwise the whole inclusive range is refreshed only
        // if it spans at least adDisplayFrequency rows; for example, start 3 and end 10 with
        // frequency 5 refresh 8 items.
        if (isRecyclerScrollable) {
            Log.d(logTag, "isRecyclerScrollable: true")
        } else {
            if (adapter.getItemViewType(positionStart) == getItemViewType()) {
                adapter.notifyItemChanged(positionStart)
                Log.d(logTag, "firstPosition: $positionStart")
            } else if ((positionStart + adDisplayFrequency) <= positionEnd) {
                Log.d(logTag, "firstPosition: $positionStart lastPosition: $positionEnd")
                adapter.notifyItemRangeChanged(
                    positionStart,
                    positionEnd - positionStart + 1
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Ads are handed out in turn, and the cursor wraps to 0 once it passes the last loaded ad,
        // so with two ads successive ad rows get ads 0, 1, 0, 1.
        if (adIndex >= loadedAds.size || adIndex < 0)
            adIndex = 0

        val nativeAd = loadedAds[adIndex]
        nativeAd?.renderAdView(holder.itemView)
        adIndex++
    }

    override fun setOnScrollListener(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Only SCROLL_STATE_IDLE clears the flag that notifyItemChanged checks.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        isRecyclerScrollable = false
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING,
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        isRecyclerScrollable = true
                    }
                }
            }
        })
    }

}

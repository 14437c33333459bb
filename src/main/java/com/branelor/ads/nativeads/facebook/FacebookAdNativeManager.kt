/*
 * Inserts Facebook native ads into a RecyclerView list at a fixed frequency. The manager inherited
 * from the base class loads the ads, and its listener sets nativeAdsLoaded and fires the callback
 * at most once. Until ads load, the count, index and position mappings pass values through
 * unchanged. The adapter uses those mappings to tell ad rows from data rows, and getAdViewHolder
 * with onBindViewHolder puts a rendered ad into each ad row.
 */
package com.branelor.ads.nativeads.facebook

import android.app.Activity
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.AdError
import com.facebook.ads.NativeAdView
import com.facebook.ads.NativeAdsManager
import com.branelor.App
import com.branelor.R
import com.branelor.ads.nativeads.AdNativeCallback
import com.branelor.ads.nativeads.AdNativeManagerInterface
import com.branelor.util.NetworkUtils

internal class FacebookAdNativeManager(
        activity: Activity,
        callback: AdNativeCallback,
        private var adDisplayFrequency: Int,
        adHeight: Int)
    : FBAdUtilNative(activity, adHeight), AdNativeManagerInterface {

    /**
     * A constant view type handed to the adapter for ad rows.
     */
    private val itemViewType = 100
    private var adViewType: NativeAdView.Type = resolveAdType(adHeight)
    /**
     * Nulled after the first load, after an error and on destroy, so onAdLoaded fires at most
     * once.
     */
    var callback: AdNativeCallback? = callback
    var nativeAdsLoaded = false

    init {
        adsManager?.setListener(object : NativeAdsManager.Listener {
            override fun onAdError(adError: AdError) {
                Log.e("FBAdUtilNative", "Facebook Native Ads " + adError.errorMessage)
                // After an error nativeAdsLoaded stays false, so the list is shown without ad
                // rows.
                this@FacebookAdNativeManager.callback = null
            }

            override fun onAdsLoaded() {
                nativeAdsLoaded = true
                this@FacebookAdNativeManager.callback?.onAdLoaded()
                this@FacebookAdNativeManager.callback = null
            }
        })
    }

    private fun renderAdView(position: Int): View? =
        if (activity?.get() == null || position == 0 || !nativeAdsLoaded) null
        else {
            // Each bind takes the manager's next ad, so a rebound row may show a different ad.
            val ad = adsManager.nextNativeAd()
            val adView = NativeAdView.render(activity?.get(), ad, adViewType)
            // On API 18 and below, the rendered view is given AbsListView params that fill the
            // parent.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                adView.layoutParams = AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT
                )
            }
            adView
        }

    /**
     * Runs on ON_DESTROY when registered as a lifecycle observer, and only drops the callback.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun destroy() {
        callback = null
    }

    override fun getAdDisplayFrequency(): Int = adDisplayFrequency

    override fun getAdViewHolder(parent: ViewGroup): RecyclerView.ViewHolder? =
        LayoutInflater.from(parent.context).inflate(R.layout.list_item_ads, parent, false).let {
            // The row height comes from the configured native ad height, converted from dp to
            // pixels.
            val height = NetworkUtils.dpToPx(it.context, App.appConfig.nativeAdHeight())

            FacebookNativeViewHolder(it, ViewGroup.LayoutParams.MATCH_PARENT, height)
        }

    override fun getCount(count: Int): Int {
        var extra = 0

        if (nativeAdsLoaded && adDisplayFrequency > 1) {
            // With frequency 5 and 10 data items, extra = 10 / 4 = 2, giving 12 rows.
            extra = count / (adDisplayFrequency - 1)
        }

        return count + extra
    }

    override fun getIndex(position: Int): Int =
            if (nativeAdsLoaded && adDisplayFrequency > 1)
                /**
                 * With frequency 5, position 6 maps to 6 - 7 / 5 = 5 and position 3 maps to 3.
                 * Each ad row seen at or before the position shifts the index back by one.
                 */
                position - (position + 1) / adDisplayFrequency
            else
                position

    override fun getItemViewType(): Int = itemViewType

    override fun getPositionFomIndex(index: Int): Int {
        if (!nativeAdsLoaded) return index

        val adFrequency = adDisplayFrequency - 1

        // With frequency 5, index 4 gives 4 + (8 / 4 - 1) = 5; frequency 0 or 1 leaves indexes
        // unchanged.
        return if (adFrequency <= 0) index else index + ((index + adFrequency) / adFrequency - 1)
    }

    override fun isNativeAdsLoad(): Boolean = nativeAdsLoaded

    override fun notifyItemChanged(positionStart: Int, positionEnd: Int, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        // The given range is ignored and the whole list is refreshed.
        adapter.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val adViewHolder = holder as FacebookNativeViewHolder
        // Holders are recycled, so the previous ad is cleared before the new one is added.
        adViewHolder.linearLayout?.removeAllViews()
        adViewHolder.linearLayout?.addView(renderAdView(position))
    }

    /**
     * Intentionally empty; this manager does not react to scrolling.
     */
    override fun setOnScrollListener(recyclerView: RecyclerView) {
    }
}

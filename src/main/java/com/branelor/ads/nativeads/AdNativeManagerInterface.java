package com.branelor.ads.nativeads;

import android.view.ViewGroup;

import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Native ads in a RecyclerView list: one ad slot per getAdDisplayFrequency() positions once the ads
 * have loaded; the adapter maps positions and data indexes through it and binds the ad rows.
 */
public interface AdNativeManagerInterface extends LifecycleObserver {
    void destroy();

    int getAdDisplayFrequency();

    RecyclerView.ViewHolder getAdViewHolder(ViewGroup parent);

    /**
     * Maps the number of data items to the number of rows, ad rows included.
     */
    int getCount(int size);

    /**
     * getIndex and getPositionFomIndex convert between row positions and data indexes and must
     * agree on data rows.
     */
    int getIndex(int position);

    int getItemViewType();

    int getPositionFomIndex(int index);

    boolean isNativeAdsLoad();

    void notifyItemChanged(int positionStart, int positionEnd, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    void setOnScrollListener(RecyclerView recyclerView);
}

// Stand-in for the MoPub SDK (not served here): the list row holder of a native ad.
package com.mopub.nativeads;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MoPubRecyclerViewHolder extends RecyclerView.ViewHolder {
    public MoPubRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Wraps an ad row layout and sizes its linear_layout_ads container to the width and height given
 * by the manager, which later adds the rendered ad into it.
 */
package com.branelor.ads.nativeads.facebook

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.branelor.R

internal class FacebookNativeViewHolder(view: View, width: Int, height: Int)
    : RecyclerView.ViewHolder(view) {
    val linearLayout: LinearLayout? = view.findViewById<View>(R.id.linear_layout_ads) as LinearLayout

    init {
        this.linearLayout?.apply {
            layoutParams = LinearLayout.LayoutParams(width, height)
        }
    }
}

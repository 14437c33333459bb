package com.branelor.floatingnav

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Space around each grid item: half the row spacing above and below, half the column spacing on
 * either side, plus the item padding all round.
 */
class GridSpacingDecoration(
    private val itemPadding: Int,
    private val rowSpacing: Int,
    private val columnSpacing: Int
) : RecyclerView.ItemDecoration() {

    /**
     * Odd spacings lose their half pixel: padding 4, row 10, column 7 give 7 left and right, 9 top
     * and bottom.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(
            itemPadding + columnSpacing / 2, itemPadding + rowSpacing / 2,
            itemPadding + columnSpacing / 2, itemPadding + rowSpacing / 2
        )
    }
}

/*
 * Sets an equal inset on all four sides of each grid cell.
 */
package com.pelralia.yonghuitv.ui.area

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even spacing around each cell of the group grid.
 */
class SpacesItemDecoration(private val space: Int = 12) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Converts space from dp to pixels, truncated: 12 at density 1.5 gives 18 px.
        val px = (space * view.resources.displayMetrics.density).toInt()
        outRect.set(px, px, px, px)
    }
}

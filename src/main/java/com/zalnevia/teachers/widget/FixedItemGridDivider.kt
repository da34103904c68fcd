/*
 * Supplies per-item offsets for a RecyclerView laid out by a GridLayoutManager, so that cells of a
 * fixed size share the parent's leftover width and height as gaps. getItemOffsets reads the span
 * count and item count on every call, derives the item's column and row from its adapter position,
 * and splits the free space between the item's sides. The seenPositions set is shared across
 * calls: the first call for any position returns with outRect as the base implementation left it.
 * With spreadInside the free space goes only between cells; otherwise the outer edges get a share
 * too.
 */
package com.zalnevia.teachers.widget

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View

import com.zalnevia.teachers.R

class FixedItemGridDivider(
        context: Context,
        private val width: Int = 0,
        private val height: Int = 0,
        private val spreadInside: Boolean = false
) : RecyclerView.ItemDecoration() {
    /**
     * Pixel unit from the divider_base dimension; width and height are counted in it, so the free
     * width is parentWidth minus width*insets*spanCount.
     */
    private val insets: Int = context.resources.getDimensionPixelOffset(R.dimen.divider_base)
    /**
     * The adapter positions already seen; they are never cleared.
     */
    private val seenPositions = HashSet<Int>()

    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        super.getItemOffsets(outRect, view, parent, state)

        val parentWidth = parent!!.width
        val parentHeight = parent.height
        val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        val position = parent.getChildAdapterPosition(view)

        // The first pass for each position only records it; offsets are applied from the next pass on
        if(seenPositions.add(position)){
            return
        }
        // Column and row come from the adapter position in row-major order: with spanCount 3,
        // position 7 is column 1, row 2.
        val column = position % spanCount
        // Rounded-up row count: 7 items in 3 spans give 3.0 rows. It is a Double, so the vertical
        // arithmetic below is floating point.
        val rowCount = Math.ceil(parent.adapter.itemCount / spanCount.toDouble())
        val row = parent.getChildAdapterPosition(view) / spanCount
        Log.i(TAG, "$column  ${view!!.width}")
        if (spreadInside) {
            // When the fixed cells already fill or exceed the parent width, there is no space to
            // share, so every offset is zero.
            if (parentWidth <= width * insets * spanCount) {
                outRect!!.set(0, 0, 0, 0)
            } else {
                // Free width per gap between columns; left and right take column/spanCount and
                // (spanCount-1-column)/spanCount of it. With spanCount 3 and a gap of 30, column 0
                // gets 0 and 20, column 1 gets 10 and 10, and column 2 gets 20 and 0.
                val horizontalDistance = (parentWidth - width * spanCount * insets).toFloat() / (spanCount - 1)
                val left = column / spanCount.toFloat() * horizontalDistance
                val right = (spanCount - 1 - column) / spanCount.toFloat() * horizontalDistance
                val verticalDistance = (parentHeight - rowCount * height * insets).toFloat().toDouble() / (rowCount - 1)
                val top = row.toFloat() / rowCount * verticalDistance
                val bottom = (rowCount - 1 - row).toFloat() / rowCount * verticalDistance
                // Each value is rounded to the nearest pixel by adding 0.5 before truncating.
                outRect!!.set((left + .5f).toInt(), (top + .5f).toInt(), (right + .5f).toInt(), (bottom + .5f).toInt())
            }
        } else {
            // Free width split into spanCount+1 gaps, outer edges included. With spanCount 2 and
            // free width 90 the gap is 30: column 0 gets left 30 and right 15, column 1 gets left
            // 15 and right 30, so neighbours add up to one gap.
            val horizontalDistance = (parentWidth - width * spanCount * insets) / (spanCount + 1).toFloat()
            val left = (spanCount - column) / spanCount.toFloat() * horizontalDistance
            val right = (column + 1) / spanCount.toFloat() * horizontalDistance
            // Same split vertically, with the rounded-up row count in place of spanCount.
            val verticalDistance = (parentHeight - rowCount * height * insets).toFloat() / (rowCount + 1)
            val top = (rowCount - row).toFloat() / rowCount * verticalDistance
            val bottom = (row + 1).toFloat() / rowCount * verticalDistance
            outRect!!.set((left + .5f).toInt(), (top + .5f).toInt(), (right + .5f).toInt(), (bottom + .5f).toInt())
        }
    }

    companion object {
        private const val TAG = "FixedItemGridDivider"
    }
}
